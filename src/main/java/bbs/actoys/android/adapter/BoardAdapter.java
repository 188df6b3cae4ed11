package bbs.actoys.android.adapter;

/**
 * Board search results: the board list's rows, each opening its thread list.
 */
public class BoardAdapter extends BoardListAdapter {
}
