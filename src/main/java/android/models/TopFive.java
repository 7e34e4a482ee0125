package android.models;

/**
 * The "share top five" row of the visitors list. It carries no data of its own: the five users
 * are taken from the list when the row is tapped.
 */
public class TopFive extends BaseObject {
}
