package com.qiyukf.unicorn.api;

/**
 * Stand-in for the Qiyu customer-service SDK's image-load listener.
 */
public interface ImageLoaderListener {
}
