package com.fenvafen.admires.fragments;

/**
 * Element type of VisitorsFragment's list of recent posts. The list is only cleared there, so the
 * type carries no fields.
 */
public class MediaRecent {
}
