package com.veldelin.app.entity;

/**
 * Shared constants of the screens that implement it.
 */
public interface Constants {
}
