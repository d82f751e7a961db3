/*
 * A list screen with one row per entry in the itemtexts and itemimages resource arrays, for the
 * file name passed in the intent. It stores that name in the static AdapterFileArray.song. A row
 * tap writes a state code into the static AdapterFileArray.state and closes the screen, so the
 * actual work happens elsewhere when that state is read.
 */
package com.ralnerel.MasterVoiceChanger;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MoreListAct extends ListActivity {
    /**
     * Typed array of the row images; it is recycled right after the items are built, so it must
     * not be read after onCreate.
     */
    private TypedArray itemimages;
    private List<Item> itemList;
    public static String RESULT_SONGNAME = "songname";
    public String[] itemtexts;
    private String songName = "";

    /**
     * One list row's label and optional icon; the one-argument constructor leaves the image null.
     */
    public class Item {
        private Drawable image;
        private String name;

        public Item(String name) {
            this.name = name;
        }

        public Item(String name, Drawable image) {
            this.name = name;
            this.image = image;
        }

        public String getName() {
            return this.name;
        }

        public Drawable getImage() {
            return this.image;
        }
    }

    @SuppressLint({"ShowToast"})
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The toast is built here but shown only for id 0, after finish.
        Toast successToast = Toast.makeText(this, getResources().getString(R.string.successful), Toast.LENGTH_SHORT);
        // No title has to be requested before the list adapter makes the list create its content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.songName = getIntent().getStringExtra(RESULT_SONGNAME);
        // Kept in a static so the chosen file name outlives this activity.
        AdapterFileArray.song = this.songName;
        getWindow().getDecorView().setBackgroundResource(R.drawable.color2);
        // Row i shows itemtexts[i] with itemimages[i]: delete, then share.
        this.itemtexts = getResources().getStringArray(R.array.itemtexts);
        this.itemimages = getResources().obtainTypedArray(R.array.itemimages);
        this.itemList = new ArrayList<>();
        for (int i = 0; i < this.itemtexts.length; i++) {
            // The image array must be at least as long as the text array, since each text index is
            // also used as an image index.
            this.itemList.add(new Item(this.itemtexts[i], this.itemimages.getDrawable(i)));
        }
        this.itemimages.recycle();
        setListAdapter(new AdapterListArray(this, itemList));
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Item ids 0 to 3 give states 1 to 4; for example id 2 gives state 3, and any
                // other id, negative ones included, gives 5.
                if (id == 0) {
                    AdapterFileArray.state = 1;
                } else if (id == 1) {
                    AdapterFileArray.state = 2;
                } else if (id == 2) {
                    AdapterFileArray.state = 3;
                } else if (id == 3) {
                    AdapterFileArray.state = 4;
                } else {
                    AdapterFileArray.state = 5;
                }
                Log.i("songName", MoreListAct.this.songName);
                MoreListAct.this.finish();
                if (id == 0) {
                    successToast.show();
                }
            }
        });
    }
}
