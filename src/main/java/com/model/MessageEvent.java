package com.model;

/**
 * EventBus event posted when one of the players of VideoService reaches the end of its clip.
 */
public class MessageEvent {
}
