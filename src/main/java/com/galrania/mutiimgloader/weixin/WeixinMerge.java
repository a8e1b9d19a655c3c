package com.galrania.mutiimgloader.weixin;

import unnamed.GridOptions;

/**
 * The chat-app style group avatar: member pictures in a centred grid.
 */
public class WeixinMerge extends GridOptions {
}
