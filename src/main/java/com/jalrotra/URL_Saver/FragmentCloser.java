/*
 * Lets a caller ask the implementing fragment to close itself.
 */
package com.jalrotra.URL_Saver;

interface FragmentCloser{
    void closeFragment();
}
