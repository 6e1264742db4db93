/*
 * Stand-in for the Nokia UI API's Sound, which no package registry serves. A device stand-in:
 * it holds the one method the game calls and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {
    public void play(int loops) {
    }
}
