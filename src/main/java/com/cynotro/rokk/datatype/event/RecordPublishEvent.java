package com.cynotro.rokk.datatype.event;

/**
 * Has no fields; receivers act on its type alone.
 */
public class RecordPublishEvent {
}
