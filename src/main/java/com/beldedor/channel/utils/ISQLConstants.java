package com.beldedor.channel.utils;

/**
 * Marker for the holder of the channel's table and protocol constants (implemented by Constants).
 */
public interface ISQLConstants {
}
