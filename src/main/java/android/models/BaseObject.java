package android.models;

/**
 * Common type of the list items that ItemAdapter shows.
 */
public abstract class BaseObject {
}
