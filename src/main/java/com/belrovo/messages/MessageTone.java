package com.belrovo.messages;

/** The kind of a message, which each loader shows in its own colour. */
public enum MessageTone {
    ERROR,
    INFO,
    INSTRUCTION,
    SUCCESS
}
