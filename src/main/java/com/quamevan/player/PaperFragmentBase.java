package com.quamevan.player;

/**
 * Base of the fragments shown as pages of a view pager (home tabs, play screen pages).
 */
public abstract class PaperFragmentBase extends BaseFragment {
}
