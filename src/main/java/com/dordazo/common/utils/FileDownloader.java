package com.dordazo.common.utils;

/**
 * Downloader type of the material lists. The adapters only declare a field of this type and
 * download through the system DownloadManager, so it has no members.
 */
public class FileDownloader {
}
