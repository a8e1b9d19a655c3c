/*
 * Holds one string constant, SP_NAME, for other classes to share.
 */
package com.solrerel.voice.module.power.utils;

public interface Constants {
    String SP_NAME = "MAH";
}
