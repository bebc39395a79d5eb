/*
 * Handler that clears the adapter's pressLocked flag when it receives message 0.
 * BookmarkLongClickListener sends that message 500 ms after a long press.
 */
package com.jalvanex.qiyubrowser.adapter;

import android.os.Handler;
import android.os.Message;

class BookmarkHandler extends Handler{

    final BookmarkAdapter adapter;

    BookmarkHandler(BookmarkAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message message)
    {
        // Any other message code is ignored.
        if(message.what == 0)
            adapter.pressLocked = false;
    }
}
