/*
 * Holds the saved state of one fragment slot: a name, tag, container id and state string, which
 * are fixed into a composite key at construction. It also keeps page items by id and by name,
 * string-array entries, fragments by tag, boolean flags in a Bundle, an owner and a list of nested
 * child states. Public flags record changes: setAnchorId raises dirty, addEntry, markStateChanged
 * and markItemChanged raise needsRefresh, and setAnimated raises ready. No method in this class
 * lowers any of them.
 */
package uk.co.beltavex.androidlibrary.model;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.beltavex.smartmessenger.R;

public final class FragmentState implements Serializable {
    public boolean animated=false;
    public boolean locked=false;

    /**
     * Manages persistence of local fragment state.
     *
     * @name Fragment memory
     */
    private ArrayList<FragmentState> children=new ArrayList<FragmentState>();

    public final void addChild(FragmentState child) {
        this.children.add(child);
    }

    public final ArrayList<FragmentState> getChildren() {
        return this.children;
    }
    private String stateName;
    private String tagName;
    private int containerId = -1;
    private String state;

    public FragmentState(String name, String tag, int container, String fragmentState) {
        this.stateName = name;
        // The key is computed once here, so a later setStateName does not change it. For example,
        // name "home", container R.id.l_container_content, tag "list" and state "open" give
        // "home:l_container_content:list:open"; a null tag or state appears as "null".
        this.stateKey = name+":"+containerName(container)+":"+tag+":"+fragmentState;
        this.tagName = tag;
        this.containerId = container;
        this.state = fragmentState;
    }

    /**
     * Checks the container id against each known id in turn, so the first match wins. Zero gets
     * the same name as frag_slider_bottom, and any unlisted id, such as -1, gets "NONE".
     */
    private static String containerName(int c) {
        String out;
        if (c== R.id.l_container_content) {
            out = "l_container_content";
        } else if (c==R.id.l_menubar_top_a) {
            out = "l_menubar_a";
        } else if (c==R.id.l_menubar_bottom_a) {
            out = "l_menubar_b";
        } else if (c==R.id.l_menubar_top_b) {
            out = "l_menubar_c";
        } else if (c==R.id.l_menubar_bottom_b) {
            out = "l_menubar_d";
        } else if (c==R.id.frag_slider_top) {
            out = "frag_slider_top";
        } else if (c==R.id.frag_slider_middle) {
            out = "frag_slider_middle";
        } else if (c==R.id.frag_slider_bottom) {
            out = "frag_slider_bottom";
        } else if (c==0) {
            out = "frag_slider_bottom";
        } else {
            out="NONE";
        }
        return out;
    }

    public final String getStateSuffix() {
        // A null state yields a fixed default suffix; any other state is returned unchanged, with
        // no colon added.
        return this.state == null ? ":STATE_DEFUALT" : this.state;
    }

    public final String getStateName() {
        return this.stateName;
    }

    public final void setStateName( String str) {
        this.stateName = str;
    }

    public final String getTagName() {
        return this.tagName;
    }

    /*
    The key is made of the name, the container name, the tag and the state.
     */
    private String stateKey;

    public final String getStateKey() {
        return this.stateKey;
    }

    public final int getContainerId() {
        return this.containerId;
    }

    private String title = "";

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    private HashMap<Integer, PageConfig> itemsById=new HashMap<Integer, PageConfig>();
    private HashMap<String, PageConfig> itemsByName=new HashMap<String, PageConfig>();
    private int anchorId=-1;
    public boolean dirty =false;



    /**
     * Keeps one item per id, so putting the same id again replaces the earlier item.
     */
    public final void putItem(int itemId, PageConfig item) {
        itemsById.put(itemId,item);
    }

    public final ArrayList<Integer> listItemIds() {
        // Returns a new list, so changing it leaves the map alone. Its order follows HashMap
        // iteration, not the order of insertion.
        ArrayList<Integer> out=new ArrayList<>();
        for (Integer integer : itemsById.keySet()) {
            out.add(integer);
        }
        return out;
    }

    public final PageConfig getItem(int itemId) {
        return itemsById.get(itemId);
    }

    public final void putNamedItem(String name, PageConfig item) {
        itemsByName.put(name,item);
    }

    public final PageConfig getNamedItem(String name) {
        return itemsByName.get(name);
    }

    /**
     * Both arguments are ignored; the only effect is to raise the refresh flag.
     */
    public final void markStateChanged(String self, String str) {
        this.needsRefresh=true;
    }

    public final void markItemChanged(int id) {
        // The id is ignored; any call raises the refresh flag.
        this.needsRefresh=true;
    }

    public final int getAnchorId() {
        return this.anchorId;
    }

    public final void setAnchorId(int i) {
        // Every call marks the state dirty, even when the id is unchanged.
        this.dirty =true;
        this.anchorId=i;
    }

    private Bundle args=new Bundle();
    public boolean ready=false;



    private QueryDefinition owner;

    /*
    Content entries
     */
    public boolean needsRefresh=false;
    private ArrayList<String[]> entries=new ArrayList<String[]>();

    public final ArrayList<String[]> getEntries() {
        return this.entries;
    }

    public final void addEntry( String[] local ) {
        /*
        Add a string array to provide possible local content entries.
         */
        this.needsRefresh=true;
        // addExtraEntry, unlike this method, leaves needsRefresh unchanged.
        this.entries.add(local);
    }

    private ArrayList<String[]> extraEntries=new ArrayList<String[]>();

    public final ArrayList<String[]> getExtraEntries() {
        return this.extraEntries;
    }

    public final void addExtraEntry(String[] local) {
        /*
        A second set of optional strings.
         */
        this.extraEntries.add(local);
    }

    /*
    Fragments stored by tag.
     */

    private Map<String, SlideStyle> fragmentsByTag=new HashMap<String, SlideStyle>();

    public final void putFragment(String tag, SlideStyle fragment) {
        fragmentsByTag.put(tag,fragment);
    }

    public final SlideStyle getFragment(String tag) {
        // An unknown tag yields null.
        if (fragmentsByTag.containsKey(tag)) {
            return fragmentsByTag.get(tag);
        }
        return null;
    }



    public final void setAnimated( boolean animState) {
        this.animated=animState;
        // Any call marks the state ready, whether the value passed is true or false.
        this.ready=true;
    }

    public final void setOwner(QueryDefinition pd) {
        this.owner=pd;
    }

    public final QueryDefinition getOwner() {
        return this.owner;
    }

    public final void putFlag(String key, boolean value) {
        this.args.putBoolean(key,value);
    }

    public final boolean getFlag(String key) {
        // Bundle.getBoolean returns false for a key that was never put.
        return this.args.getBoolean(key);
    }

    public final void setLocked(boolean status) {
        this.locked=status;
    }
}
