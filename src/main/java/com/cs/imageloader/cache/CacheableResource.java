/*
 * Common shape for memory-cache entries: conversion to a drawable, a byte size for LRU accounting,
 * and release.
 */
package com.cs.imageloader.cache;

import android.graphics.drawable.Drawable;

public interface CacheableResource {

    Drawable toDrawable();

    int getByteSize();

    void recycle();
}
