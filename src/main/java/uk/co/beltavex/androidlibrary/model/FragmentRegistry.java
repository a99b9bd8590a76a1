/*
 * Holds the layout of one fragment-based screen: FragmentState objects stored by state key and
 * grouped by state suffix, view definitions reachable by alias or id, slide configs, per-state
 * entry lists and display settings. addFragment keeps fragmentIds, fragmentsById, fragmentsByGroup
 * and the two container-id lists in step, and getFragmentsForGroup, findFragment and getViewIds
 * read them back. Both state lookups merge the requested state with a shared bucket: ":STATE_ALL"
 * for entries and ":STATE_DEFUALT" for fragments. Getters return the live fields, so a caller that
 * changes a returned list changes the registry.
 */
package uk.co.beltavex.androidlibrary.model;

import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.beltavex.smartmessenger.R;

public final class FragmentRegistry implements Serializable {

    /**
     * Labels keyed by int; getLabel yields null for an index that was never set, which is
     * SparseArray's default.
     */
    private SparseArray<String> labels = new SparseArray();

    public final String getLabel(int i) {
        return labels.get(i);
    }

    public final void setLabel(int i, String s) {
        labels.put(i, s);
    }
    private DataMap menu;

    public final void setMenu(DataMap datamap) {
        menu = datamap;
    }

    public final DataMap getMenu() {
        return menu;
    }
    private String popupTitle;
    private int popupId;
    /**
     * Becomes true only through setPopupTarget and is never cleared in this class.
     */
    public boolean hasPopup;

    private int width;

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int i) {
        width = i;
    }
    public boolean interactive;
    private int spacing;

    /**
     * Any call, including spacing 0, also marks the registry interactive.
     */
    public final void setSpacing(int i) {
        interactive = true;
        spacing = i;
    }

    public final int getSpacing() {
        return spacing;
    }
    /**
     * Keys are a prefix and a state name joined with no separator, e.g. "list" and ":STATE_ALL"
     * give "list:STATE_ALL"; the state names supply their own leading colon.
     */
    private Map<String, ArrayList<Object>> stateEntries;

    // An empty state name files the entry under the default state
    public final String addStateEntry(String s, String s1, Object obj) {
        // Example: ("grid", "") gives "grid:STATE_DEFUALT" and ("grid", ":STATE_X") gives
        // "grid:STATE_X"; s1 must be non-null, while a null s becomes the text "null". The
        // composite key is returned so the caller can reuse it.
        s1 = (new StringBuilder(String.valueOf(s))).append((s1.length() != 0 ? s1 : ":STATE_DEFUALT")).toString();
        // The first entry for a key creates its list; adding the same object again appends it a
        // second time.
        if (stateEntries.get(s1) == null) {
            stateEntries.put(s1, new ArrayList());
        }
        stateEntries.get(s1).add(obj);
        return s1;
    }

    /**
     * Builds a fresh list: the exact state's entries first, then the ":STATE_ALL" entries. Asking
     * for ":STATE_ALL" itself skips the second step so those entries are not doubled. Unlike
     * addStateEntry, an empty s1 is not mapped to the default state.
     */
    public final ArrayList<Object> getStateEntries(String s, String s1) {
        ArrayList<Object> arraylist = new ArrayList();
        if (stateEntries.containsKey((new StringBuilder(String.valueOf(s))).append(s1).toString())) {
            arraylist.addAll(stateEntries.get((new StringBuilder(String.valueOf(s))).append(s1).toString()));
        }
        if (!s1.equals(":STATE_ALL") && stateEntries.containsKey((new StringBuilder(String.valueOf(s))).append(":STATE_ALL").toString())) {
            arraylist.addAll(stateEntries.get((new StringBuilder(String.valueOf(s))).append(":STATE_ALL").toString()));
        }
        return arraylist;
    }
    public boolean selectable;

    public final void setPopupTarget(int i, String s) {
        hasPopup = true;
        popupId = i;
        popupTitle = s;
    }

    public final int getPopupId() {
        return popupId;
    }

    public final String getPopupTitle() {
        return popupTitle;
    }
    private Map<String, Integer[]> slots;
    private ArrayList<String> order;
    private Map<String, ViewDefinition> definitions;
    private Map<String, Integer> indices;
    private Map<String, String> values;
    public boolean ready;

    /**
     * Slot keys use a ":" separator, e.g. ("main", "header") looks up "main:header".
     */
    public final boolean hasSlot(String s, String s1) {
        return slots.containsKey((new StringBuilder(String.valueOf(s))).append(":").append(s1).toString());
    }

    public final Integer[] getSlot(String s, String s1) {
        return slots.get((new StringBuilder(String.valueOf(s))).append(":").append(s1).toString());
    }

    public final ArrayList<String> getOrder() {
        return order;
    }

    public final void putDefinition(String s, ViewDefinition viewdefinition) {
        definitions.put(s, viewdefinition);
    }

    public final ViewDefinition getDefinition(String s) {
        return definitions.get(s);
    }

    /**
     * Returns -1 for an unknown key rather than unboxing a null Integer.
     */
    public final int getIndex(String s) {
        return !indices.containsKey(s) ? -1 : indices.get(s).intValue();
    }

    public final void putValue(String s, String s1) {
        values.put(s, s1);
    }

    public final String getValue(String s) {
        return !values.containsKey(s) ? null : values.get(s);
    }
    private Map<String, String> extras;
    public boolean limit;

    public final String getExtra(String s) {
        return extras.get(s) != null ? extras.get(s) : null;
    }

    public final void putExtra(String s, String s1) {
        extras.put(s, s1);
    }

    public final void setName(String s) {
        name = s;
    }
    private String name;

    public final String getName() {
        return name;
    }

    private String category;

    public final void setCategory(String s) {
        category = s;
    }

    public final String getCategory() {
        return category;
    }

    private int count;

    public final void setCount(int i) {
        count = i;
    }

    public final int getCount() {
        return count;
    }
    private String title;
    private String subtitle;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String s) {
        title = s;
    }

    public final void setSubtitle(String s) {
        subtitle = s;
    }
    private Map<String, String> aliases;
    private Map<String, ViewDefinition> definitionsByName;

    /**
     * Two-step lookup: alias to id through aliases, then id to definition. A definition stored
     * only through addDefinition has no alias and is not found here.
     */
    public final ViewDefinition findDefinition(String s) {
        s = aliases.get(s);
        if (s != null) {
            return definitionsByName.get(s);
        } else {
            return null;
        }
    }

    public final ArrayList<FragmentState> getFragmentsForGroup(String s) {
        // Works on a copy so the inserts below never change the stored group list.
        ArrayList<String> arraylist = new ArrayList();
        if (fragmentsByGroup.containsKey(s)) {
            arraylist.addAll(fragmentsByGroup.get(s));
        }
        // Fragments of the default state missing from this state are put in front
        if (!s.contentEquals(":STATE_DEFUALT") && fragmentsByGroup.containsKey(":STATE_DEFUALT")) {
            // Each missing default key is inserted at index 0, so the defaults end up in reverse
            // order ahead of the group's own: default [A, B] and group [C] give [B, A, C].
            for (String s1 : fragmentsByGroup.get(":STATE_DEFUALT")) {
                if (!arraylist.contains(s1)) {
                    arraylist.add(0, s1);
                }
            }
        }
        ArrayList<FragmentState> arraylist1 = new ArrayList();
        for (String s1 : arraylist) {
            arraylist1.add(fragmentsById.get(s1));
        }
        return arraylist1;
    }

    /**
     * The alias maps to the definition's id; a later definition with the same id replaces the
     * stored one for every alias pointing at it.
     */
    public final void registerDefinition(String s, ViewDefinition viewdefinition) {
        aliases.put(s, viewdefinition.getId());
        definitionsByName.put(viewdefinition.getId(), viewdefinition);
    }

    public final void addDefinition(ViewDefinition viewdefinition) {
        definitionsByName.put(viewdefinition.getId(), viewdefinition);
    }
    /**
     * Items are keyed by their own label; itemKeys maps a caller's key to that label.
     */
    private Map<String, SlideConfig> items;
    private Map<String, String> itemKeys;

    /**
     * Looks the key up directly as a label, not through itemKeys, and s must name a stored item.
     * Each call writes a new 32-character random id into the item's "uuid" field on the stored
     * object, so references returned earlier see the new value too.
     */
    public final SlideConfig getItem(String s) {
        SlideConfig slideconfig = null;
        if (s != null) {
            slideconfig = items.get(s);
            if (slideconfig.findField("uuid") != null) {
                slideconfig.findField("uuid").setValue(net.simonvt.menudrawer.AppHelpers.randomId(32));
            }
            return slideconfig;
        } else {
            return null;
        }
    }

    public final void putItem(String s, SlideConfig slideconfig) {
        itemKeys.put(s, slideconfig.getLabel());
        items.put(slideconfig.getLabel(), slideconfig);
    }

    public final void addItem(SlideConfig slideconfig) {
        items.put(slideconfig.getLabel(), slideconfig);
    }
    private HashMap<String, String> attributes;

    public final void putAttribute(String s, String s1) {
        attributes.put(s, s1);
    }
    public boolean hasPager;
    /**
     * viewIds gets each container id the first time it is seen; secondaryViewIds gets every later
     * sighting, so it can hold the same id many times.
     */
    private ArrayList<Integer> viewIds;
    private ArrayList<Integer> secondaryViewIds;
    private ArrayList<String> fragmentIds;
    private Map<String, FragmentState> fragmentsById;
    private Map<String, ArrayList<String>> fragmentsByGroup;
    private FragmentState listFragment;
    private FragmentState editorFragment;

    public final void addFragment(FragmentState fragmentstate) {
        // Menu fragments placed in any of the three slider containers are locked before they are
        // stored.
        if (fragmentstate.getTagName().equals("FRAGMENT_TYPE_MENU") && (fragmentstate.getContainerId() == R.id.frag_slider_top || fragmentstate.getContainerId() == R.id.frag_slider_middle || fragmentstate.getContainerId() == R.id.frag_slider_bottom)) {
            fragmentstate.setLocked(true);
        }
        // Re-adding a state key removes the old entry from the id list, the id map and its group,
        // and the steps below append it again, moving it to the end of the order.
        if (fragmentIds.contains(fragmentstate.getStateKey())) {
            fragmentIds.remove(fragmentstate.getStateKey());
            fragmentsById.remove(fragmentstate.getStateKey());
            if (fragmentsByGroup.containsKey(fragmentstate.getStateSuffix()) && fragmentsByGroup.get(fragmentstate.getStateSuffix()).contains(fragmentstate.getStateKey())) {
                fragmentsByGroup.get(fragmentstate.getStateSuffix()).remove(fragmentstate.getStateKey());
            }
        }
        if (fragmentstate.getTagName().equals("FRAGMENT_TYPE_FRAGMENTPAGER")) {
            hasPager = true;
        }
        String s = fragmentstate.getStateKey();
        String s1 = fragmentstate.getStateSuffix();
        // A container id of -1 means no container and goes into neither list. Replacing a fragment
        // does not remove its earlier container id.
        if (fragmentstate.getContainerId() != -1 && !viewIds.contains(Integer.valueOf(fragmentstate.getContainerId()))) {
            viewIds.add(Integer.valueOf(fragmentstate.getContainerId()));
        } else if (fragmentstate.getContainerId() != -1) {
            secondaryViewIds.add(Integer.valueOf(fragmentstate.getContainerId()));
        }
        fragmentIds.add(s);
        fragmentsById.put(s, fragmentstate);
        if (!fragmentsByGroup.containsKey(s1)) {
            fragmentsByGroup.put(s1, new ArrayList());
        }
        fragmentsByGroup.get(s1).add(s);
        // The last editor fragment added wins, while the null check keeps the first cursor list
        // fragment.
        if (fragmentstate.getTagName().contentEquals("FRAGMENT_TYPE_EDITOR")) {
            editorFragment = fragmentstate;
        }
        if (listFragment == null && fragmentstate.getTagName().contentEquals("FRAGMENT_TYPE_LISTVIEW_CURSOR")) {
            listFragment = fragmentstate;
        }
    }

    public final FragmentState getListFragment() {
        return listFragment;
    }

    public final FragmentState getEditorFragment() {
        return editorFragment;
    }

    public final ArrayList<Integer> getViewIds() {
        return viewIds;
    }

    // Falls back to the pages held by fragment pagers
    public final FragmentState findFragment(String s) {
        // Searches the top level, then one level into the children of each fragment pager. HashMap
        // iteration order is unspecified, so if two pagers hold the same child key, either may be
        // returned.
        if (fragmentsById.containsKey(s)) {
            return fragmentsById.get(s);
        }
        for (String s1 : fragmentsById.keySet()) {
            if (fragmentsById.get(s1).getTagName().equals("FRAGMENT_TYPE_FRAGMENTPAGER")) {
                for (FragmentState fragmentstate : fragmentsById.get(s1).getChildren()) {
                    if (fragmentstate.getStateKey().equals(s)) {
                        return fragmentstate;
                    }
                }
            }
        }
        return null;
    }

    public final ArrayList<Integer> getSecondaryViewIds() {
        return secondaryViewIds;
    }

    /**
     * Every collection starts empty and every flag false.
     */
    public FragmentRegistry() {
        interactive = false;
        stateEntries = new HashMap();
        selectable = false;
        hasPopup = false;
        popupId = 0;
        new HashMap();
        new ArrayList();
        slots = new HashMap();
        order = new ArrayList();
        definitions = new HashMap();
        indices = new HashMap();
        values = new HashMap();
        new HashMap();
        ready = false;
        extras = new HashMap();
        new ArrayList();
        aliases = new HashMap();
        definitionsByName = new HashMap();
        itemKeys = new HashMap();
        items = new HashMap();
        attributes = new HashMap();
        new HashMap();
        hasPager = false;
        viewIds = new ArrayList();
        secondaryViewIds = new ArrayList();
        fragmentIds = new ArrayList();
        fragmentsById = new HashMap();
        fragmentsByGroup = new HashMap();
        listFragment = null;
        editorFragment = null;
    }
}
