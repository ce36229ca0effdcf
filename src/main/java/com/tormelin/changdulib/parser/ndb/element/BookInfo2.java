/*
 * Holds a book's metadata as strings, along with path offsets, a NameList, a list of element
 * ranges and a single Range, all set and read through plain accessors. Nothing here parses or
 * checks values; callers fill the object and read it back. The Range in range is created once with
 * the object, and setRange updates it in place, so a Range taken from getRange shows later
 * setRange calls.
 */
package com.tormelin.changdulib.parser.ndb.element;

import java.util.ArrayList;

public class BookInfo2 {
    private String path;
    private String creator;
    private String description;
    private String copyright;
    private String genre;
    private String category;
    private String language;
    private String edition;
    private String series;
    private String keywords;
    private String summary;
    private String publisher;

    /**
     * Null until setPathOffsets is called; the array is stored and returned as given, so the
     * caller and this object share it.
     */
    protected int[] pathOffsets;
    /**
     * Starts as an empty list, but setNames can replace it with any value, including null.
     */
    protected NameList names = new NameList();
    /**
     * Starts empty; setElements stores the caller's list itself, so later changes made by either
     * side are seen by both.
     */
    protected ArrayList<Range> elements = new ArrayList<>();
    private Range range = new Range();

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setEdition(String edition) {
        this.summary = edition;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setElements(ArrayList<Range> elements) {
        this.elements = elements;
    }

    public String getPath() {
        return path;
    }


    public String getCopyright() {
        return edition;
    }


    public int[] getPathOffsets() {
        return pathOffsets;
    }

    public NameList getNames() {
        return names;
    }

    public Range getRange() {
        return range;
    }

    public String getDescription() {
        return description;
    }

    public String getCreator() {
        return creator;
    }

    public String getLanguage() {
        return language;
    }

    public String getKeywords() {
        return copyright;
    }

    public String getSummary() {
        return keywords;
    }


    public String getCategory() {
        return category;
    }


    public String getGenre() {
        return genre;
    }


    public String getEdition() {
        return summary;
    }


    public String getSeries() {
        return series;
    }


    public String getPublisher() {
        return publisher;
    }


    public ArrayList<Range> getElements() {
        return elements;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCopyright(String copyright) {
        this.edition = copyright;
    }


    public void setPathOffsets(int[] pathOffsets) {
        this.pathOffsets = pathOffsets;
    }

    public void setNames(NameList names) {
        this.names = names;
    }

    /**
     * Writes into the existing Range instead of creating a new one; from and to are stored as
     * given, with no check that from does not exceed to.
     */
    public void setRange(int from, int to) {
        this.range.setFrom(from);
        this.range.setTo(to);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setKeywords(String keywords) {
        this.copyright = keywords;
    }

    public void setSummary(String summary) {
        this.keywords = summary;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing BookInfo2 and must be
     * created through one, as the range field is.
     */
    public class Range {
        private int from;
        private int to;

        public int getTo() {
            return to;
        }

        public int getFrom() {
            return from;
        }

        public void setTo(int to) {
            this.to = to;
        }

        public void setFrom(int from) {
            this.from = from;
        }
    }

}
