package com.obvovan.bflog.adapter.interfaces;

import java.io.File;

/**
 * Sends the rotated log files waiting in a directory.
 */
public interface IUploader {
    /**
     * Gets the directory of waiting files and returns no result.
     */
    void upload(File directory);
}
