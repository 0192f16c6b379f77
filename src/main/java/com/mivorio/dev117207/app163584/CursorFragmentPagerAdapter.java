/*
 * Pager adapter that makes one fragment per cursor row and identifies pages by the row's "_id"
 * column. getItem moves the cursor to the position and hands it to the subclass's createFragment.
 * instantiateItem records each fragment's row id, destroyItem removes it, and getItemPosition maps
 * that id through idToPosition so a page can follow its row. A null cursor gives an empty adapter.
 */
package com.mivorio.dev117207.app163584;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;

import java.util.HashMap;

/**
 * Child {@link FragmentPagerAdapter} implementation that supports
 * a backing {@link Cursor}.
 */
public abstract class CursorFragmentPagerAdapter extends FragmentPagerAdapter
{
	protected Context context;
    protected Cursor cursor;
    protected boolean cursorValid;
    protected int idColumn;
    /**
     * Row id to current position, read only by getItemPosition in this class.
     */
    protected SparseIntArray idToPosition;
    /**
     * Maps each live fragment object to the Integer row id it was created for.
     */
    protected HashMap objectIds;

    public CursorFragmentPagerAdapter(Context context, FragmentManager fm, Cursor c)
    {
        super(fm);
        objectIds = new HashMap();
        boolean val;
        // A null cursor leaves the adapter invalid, so getCount is 0, getItem returns null and
        // idColumn is -1.
        if(c != null)
        {
            val = true;
        } else
        {
            val = false;
        }
        cursor = c;
        cursorValid = val;
        this.context = context;
        int i;
        if(val)
        {
            // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no "_id"
            // column.
            i = cursor.getColumnIndexOrThrow("_id");
        } else
        {
            i = -1;
        }
        idColumn = i;
    }

    public abstract Fragment createFragment(Cursor cursor);

    public void destroyItem(android.view.ViewGroup container, int position, Object object)
    {
        // Dropping the entry keeps objectIds from holding fragments the pager has destroyed.
        objectIds.remove(object);
        super.destroyItem(container, position, object);
    }

    public int getCount()
    {
        if(cursorValid)
            return cursor.getCount();
        else
            return 0;
    }

    public Fragment getItem(int position)
    {
        if(cursorValid)
        {
            // The cursor is moved first so createFragment reads the row for this position, and the
            // move's result is not checked.
            cursor.moveToPosition(position);
            return createFragment(cursor);
        } else
        {
            return null;
        }
    }

    public long getItemId(int position)
    {
        // FragmentPagerAdapter names and reuses fragments by this id, so using "_id" ties a
        // fragment to its row rather than its position. It falls back to the position-based
        // default when the cursor is invalid or cannot move there.
        if(cursorValid && cursor.moveToPosition(position))
            return cursor.getInt(idColumn);
        else
            return super.getItemId(position);
    }

    public int getItemPosition(Object object)
    {
        Integer id = (Integer) objectIds.get(object);
        // POSITION_NONE tells the pager to drop a page whose id is unknown or unmapped.
        if(id != null && idToPosition != null)
            return idToPosition.get(id, POSITION_NONE);
        else
            return POSITION_NONE;
    }

    public Object instantiateItem(android.view.ViewGroup container, int position)
    {
        if(!cursorValid)
            throw new IllegalStateException("this should only be called when the cursor is valid");
        if(!cursor.moveToPosition(position))
        {
            throw new IllegalStateException((new StringBuilder()).append("couldn't move cursor to position ").append(position).toString());
        } else
        {
            // The id is read while the cursor sits on this row, and the super call then looks up
            // or creates the fragment, which is mapped to that id.
            int id = cursor.getInt(idColumn);
            Object result = super.instantiateItem(container, position);
            objectIds.put(result, Integer.valueOf(id));
            return result;
        }
    }
}
