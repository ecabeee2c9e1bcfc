/*
 * Package-private enum of three button states: none shown, left shown or right shown.
 */
package com.raltenex.rouge.Utils;

enum ButtonsState {
    GONE,
    LEFT_VISIBLE,
    RIGHT_VISIBLE
}
