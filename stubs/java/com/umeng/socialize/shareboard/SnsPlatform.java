// Stand-in for the Umeng share board entry (com.umeng.socialize.shareboard.SnsPlatform): the app
// reads nothing from it; the chosen platform comes as the SHARE_MEDIA beside it.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
