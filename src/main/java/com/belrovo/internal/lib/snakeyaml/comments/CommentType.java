/*
 * Lists three comment kinds: BLANK_LINE, BLOCK and IN_LINE.
 */
package com.belrovo.internal.lib.snakeyaml.comments;

public enum CommentType
{
    BLANK_LINE,
    BLOCK,
    IN_LINE;
}
