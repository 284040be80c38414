package ru.galvoro.harmony.models;

/**
 * An announcement comes with the same keys as a news item.
 */
public class Announcement extends News {
}
