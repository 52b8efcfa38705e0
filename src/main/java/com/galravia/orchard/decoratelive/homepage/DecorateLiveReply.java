package com.galravia.orchard.decoratelive.homepage;

/**
 *
 * 装修直播评论
 */
public class DecorateLiveReply {
}
