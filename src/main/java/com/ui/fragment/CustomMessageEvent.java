package com.ui.fragment;

/**
 * EventBus event that the unlock status changed; subscribers refresh their upgrade views.
 */
public class CustomMessageEvent {
}
