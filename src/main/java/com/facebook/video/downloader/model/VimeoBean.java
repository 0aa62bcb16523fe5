package com.facebook.video.downloader.model;

/**
 * Reply type of Api.getVimeoMsg. Nothing reads its fields, so Gson fills none.
 */
public class VimeoBean {
}
