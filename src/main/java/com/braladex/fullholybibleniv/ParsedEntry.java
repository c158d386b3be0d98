/*
 * Mutable record owned by a PlaylistParser. Text fields start as empty strings and items as an
 * empty list, so readers need no null checks. The byte constructor argument is ignored.
 */
package com.braladex.fullholybibleniv;

import java.util.ArrayList;
import java.util.List;

final class ParsedEntry {
    final PlaylistParser owner;
    String name;
    String path;
    String author;
    String summary;
    List items;

    private ParsedEntry(PlaylistParser parser) {
        this.owner = parser;
        this.name = "";
        this.path = "";
        this.author = "";
        this.summary = "";
        this.items = new ArrayList();
    }

    ParsedEntry(PlaylistParser parser, byte unused) {
        this(parser);
    }
}
