/*
 * Holds one list of Positions per highlighting category, plus a list of ParserError entries, for
 * one run over a document. Getters hand out the live lists, and SemanticTokensProvider fills a
 * result by fetching a list and appending to it. A setter replaces the list, so a reference
 * fetched before the call keeps pointing at the old one.
 */
package com.adobe.coldfusion.ls.semantictokens;

import com.adobe.editor.common.ParserError;

import java.util.ArrayList;

public class SemanticTokensResult {

    /**
     * Every list starts empty, so a category with no matches gives an empty list rather than null.
     */
    private ArrayList<Position> comments = new ArrayList<Position>();
    private ArrayList<ParserError> errors = new ArrayList<ParserError>();
    private ArrayList<Position> braces = new ArrayList<Position>();
    private ArrayList<Position> strings = new ArrayList<Position>();
    private ArrayList<Position> words = new ArrayList<Position>();
    /**
     * SemanticTokensProvider adds single-character symbols and word operators such as "eq" to this
     * one list.
     */
    private ArrayList<Position> operators =  new ArrayList<Position>();
    private ArrayList<Position> tagAttributeValues = new ArrayList<Position>();
    private ArrayList<Position> tagAttributeNames = new ArrayList<Position>();
    /**
     * Filled with all opening tag names first, then all closing tag names, not in document order.
     */
    private ArrayList<Position> tags = new ArrayList<Position>();
    private ArrayList<Position> keywords = new ArrayList<Position>();
    /**
     * Holds any script word that Double.parseDouble accepts.
     */
    private ArrayList<Position> numbers = new ArrayList<Position>();
    private ArrayList<Position> booleans = new ArrayList<Position>();

    public ArrayList<Position> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Position> comments) {
        this.comments = comments;
    }

    public ArrayList<ParserError> getErrors() {
        return errors;
    }

    public void setErrors(ArrayList<ParserError> errors) {
        this.errors = errors;
    }

    public ArrayList<Position> getBraces() {
        return braces;
    }

    public void setBraces(ArrayList<Position> braces) {
        this.braces = braces;
    }

    public ArrayList<Position> getStrings() {
        return strings;
    }

    public void setStrings(ArrayList<Position> strings) {
        this.strings = strings;
    }

    public ArrayList<Position> getWords() {
        return words;
    }

    public void setWords(ArrayList<Position> words) {
        this.words = words;
    }

    public ArrayList<Position> getOperators() {
        return operators;
    }

    public void setOperators(ArrayList<Position> operators) {
        this.operators = operators;
    }

    public ArrayList<Position> getTagAttributeValues() {
        return tagAttributeValues;
    }

    /**
     * Replaces the attribute value list; despite the parameter name, the field set is
     * tagAttributeValues.
     */
    public void setTagAttributeValues(ArrayList<Position> tagAttributeStrings) {
        this.tagAttributeValues = tagAttributeStrings;
    }

    public ArrayList<Position> getTagAttributeNames() {
        return tagAttributeNames;
    }

    public void setTagAttributeNames(ArrayList<Position> tagAttributeNames) {
        this.tagAttributeNames = tagAttributeNames;
    }

    public ArrayList<Position> getTags() {
        return tags;
    }

    public void setTags(ArrayList<Position> tags) {
        this.tags = tags;
    }

    public ArrayList<Position> getKeywords() {
        return keywords;
    }

    public void setKeywords(ArrayList<Position> keywords) {
        this.keywords = keywords;
    }

    public ArrayList<Position> getNumbers() {
        return numbers;
    }

    public void setNumbers(ArrayList<Position> numbers) {
        this.numbers = numbers;
    }

    public ArrayList<Position> getBooleans() {
        return booleans;
    }

    public void setBooleans(ArrayList<Position> booleans) {
        this.booleans = booleans;
    }
}
