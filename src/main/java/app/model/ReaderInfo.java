package app.model;

/**
 * What a reader reports: a tag it has read.
 */
public class ReaderInfo {
}
