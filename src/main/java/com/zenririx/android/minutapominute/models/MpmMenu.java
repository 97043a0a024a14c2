/*
 * Stores navigation menu entries as Realm rows and reads them back for the menu screen. Entries
 * are built locally by the create factories or from server JSON by
 * parseJsonResponseAndSaveToRealm, which inserts a row under a fresh random key; the type string
 * decides how an entry is classified through MenuType. Every query here keeps only rows whose type
 * is one of the MenuType strings. Because the same entry can be stored more than once, selection
 * is matched by getUniqueIdentifier rather than by key.
 */
package com.zenririx.android.minutapominute.models;

import android.content.Context;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.RealmJsonImporter;
import com.zenririx.android.minutapominute.utils.StringUtils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MpmMenu extends RealmObject {

    /**
     * Differs between stored copies of the same entry, so code that must recognise an entry
     * compares getUniqueIdentifier instead of this key.
     */
    @PrimaryKey
    public String id; // MpmMenu object may be present multiple times in DB - so a random unique id is generated

    /**
     * Server id of the entry; for category entries it is the value getCategoryId returns.
     */
    public String objectId;
    public String url;
    public String name;
    /**
     * Raw type string as received; getType maps it to a MenuType, and only the strings listed in
     * MenuType pass the query filters below.
     */
    public String type;
    /**
     * Ordering key for the queries, ascending; the JSON import sets it from the menuItemSort
     * argument.
     */
    public int sort;
    public boolean seen;
    /**
     * markItemAsSelected clears this on every listed row before setting it on one match.
     */
    public boolean isSelected;

    /**
     * Realm field names used in queries; each must match a field declared above exactly, or Realm
     * rejects the query.
     */
    public interface ColumnNames {
        String MENU_ID = "id";
        String MENU_SORT = "sort";
        String MENU_SEEN = "seen";
        String MENU_TYPE = "type";
        String MENU_IS_SELECTED = "isSelected";
    }

    /**
     * Builds an unmanaged entry with no id or objectId, so its unique identifier is just
     * "important", which still lets markItemAsSelected match it against stored rows.
     */
    public static MpmMenu createImportant(Context context) {
        MpmMenu menuItem = new MpmMenu();
        menuItem.type = MenuType.IMPORTANT.name;
        menuItem.name = context.getString(R.string.category_important);
        return menuItem;
    }

    /**
     * Same as createImportant, giving the identifier "latest".
     */
    public static MpmMenu createNewest(Context context) {
        MpmMenu menuItem = new MpmMenu();
        menuItem.type = MenuType.LATEST.name;
        menuItem.name = context.getString(R.string.category_all_messages);
        return menuItem;
    }

    /**
     * Unmanaged category entry with no name; its identifier is "category" followed by the id, e.g.
     * "category12" for id "12".
     */
    public static MpmMenu createCategory(String categoryId) {
        MpmMenu menuItem = new MpmMenu();
        menuItem.objectId = categoryId;
        menuItem.type = MenuType.CATEGORY.name;
        return menuItem;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The stored name keeps its escaped form; unescaping happens on each read.
     */
    public String getName() {
        return StringUtils.unescape(name);
    }

    public String getTypeValue() {
        return type;
    }

    /**
     * Never null: a null or unrecognised type string yields UNKNOWN, as does the literal "blogs".
     */
    public MenuType getType() {
        return MenuType.getMenuType(getTypeValue());
    }

    public boolean isSeen() {
        return seen;
    }

    public boolean isMainItem() {
        return getType() == MenuType.LATEST;
    }

    public boolean isImportant() {
        return getType() == MenuType.IMPORTANT;
    }

    public boolean isCategory() {
        return getType() == MenuType.CATEGORY;
    }

    /**
     * Returns null for any non-category entry even when objectId is set.
     */
    public String getCategoryId() {
        if (this.isCategory()) return objectId;
        return null;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Builds a key that is the same for every copy of one entry: the type string, then the url for
     * links or objectId for everything else, skipping empty parts. For example type "link" with
     * url "u" gives "linku", a latest entry without objectId gives "latest", and an entry with
     * neither type nor ids gives an empty string.
     */
    public String getUniqueIdentifier() {
        String uniqueIdentifier = "";
        if (!TextUtils.isEmpty(getTypeValue())) {
            uniqueIdentifier += getTypeValue();
        }

        if (getType() != null && getType() == MenuType.LINK) {
            if (!TextUtils.isEmpty(getUrl())) {
                uniqueIdentifier += getUrl();
            }
        } else {
            if (!TextUtils.isEmpty(getObjectId())) {
                uniqueIdentifier += getObjectId();
            }
        }

        return uniqueIdentifier;
    }

    public void markAsSeen() {
        seen = true;
    }

    /**
     * A null id returns null without running a query.
     */
    public static MpmMenu find(Realm realm, String id) {
        if (id == null)
            return null;

        return realm.where(MpmMenu.class)
                .equalTo(ColumnNames.MENU_ID, id)
                .findFirst();
    }

    public static RealmResults<MpmMenu> getAll(Realm realm) {
        return getSettingsMenu(realm, null);
    }

    /**
     * Keeps only rows whose type is a MenuType string, orders them by sort ascending, and caps the
     * count only when limit is non-null.
     */
    public static RealmResults<MpmMenu> getSettingsMenu(Realm realm, Integer limit) {
        RealmQuery<MpmMenu> query = realm.where(MpmMenu.class);

        query.in(ColumnNames.MENU_TYPE, MenuType.getTypes());
        query.sort(ColumnNames.MENU_SORT, Sort.ASCENDING);
        if (limit != null) {
            query.limit(limit);
        }
        return query.findAll();
    }

    /**
     * Counts unseen rows among the listed types only, so a row with an unrecognised type never
     * reports unread.
     */
    public static boolean containsUnreadMenuItem(Realm realm) {
        RealmQuery<MpmMenu> query = realm.where(MpmMenu.class);
        query.in(ColumnNames.MENU_TYPE, MenuType.getTypes());
        query.equalTo(ColumnNames.MENU_SEEN, false);
        return query.count() > 0;
    }

    public static MpmMenu getSelectedMenu(Realm realm) {
        RealmQuery<MpmMenu> query = realm.where(MpmMenu.class);
        query.in(ColumnNames.MENU_TYPE, MenuType.getTypes());
        query.equalTo(ColumnNames.MENU_IS_SELECTED, true);
        MpmMenu selectedMenu = query.findFirst();
        if (selectedMenu != null) {
            // Returns a detached copy, so the caller can keep it after the Realm is closed;
            // changes made to it are not written back.
            return realm.copyFromRealm(selectedMenu);
        }
        return null;
    }
    /**
     * Marks the given item as the selected menu item - important for listing menu in proper style.
     * Runs in its own transaction on the default Realm instance.
     */
    public static void markItemAsSelected(final MpmMenu menuItem) {
        // Opens and closes its own default instance and transaction; when a transaction is already
        // open, use the two-argument overload instead.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        markItemAsSelected(realm, menuItem);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Method should be ran inside beginTransaction!
     * Clears the previous selection and marks the stored item matching the given one as selected.
     */
    public static void markItemAsSelected(Realm realm, final MpmMenu menuItem) {

            RealmResults<MpmMenu> menuItems;

            // Clears the flag on every selected row first, so the previous selection never remains
            // alongside the new one.
            RealmQuery<MpmMenu> query = realm.where(MpmMenu.class);
            query.in(ColumnNames.MENU_TYPE, MenuType.getTypes());
            query.equalTo(ColumnNames.MENU_IS_SELECTED, true);
            menuItems = query.findAll();
            menuItems.setBoolean(ColumnNames.MENU_IS_SELECTED, false);

            // Matches by unique identifier because the given item may be unmanaged or another
            // copy; only the first match in sort order is marked, and if none matches nothing
            // stays selected.
            RealmResults<MpmMenu> results = getAll(realm);
            for (MpmMenu menuItemSaved : results) {

                if (menuItemSaved.getUniqueIdentifier().equals(menuItem.getUniqueIdentifier())) {
                    menuItemSaved.isSelected = true;
                    return;
                }
            }


    }

    // MpmMenu item handling
    public static MpmMenu parseJsonResponseAndSaveToRealm(JSONObject jsonObject, Realm realm, int menuItemSort) throws JSONException {
        // A fresh UUID normally has no row yet, so the lookup and the catch only matter on a key
        // collision, where the existing row is reused.
        String uniqueId = UUID.randomUUID().toString(); // MpmMenu object may be present multiple times in DB - so a random unique id is generated
        MpmMenu menuItem = find(realm, uniqueId);
        if (menuItem == null) {
            try {
                // createObject requires an open write transaction on realm.
                menuItem = realm.createObject(MpmMenu.class, uniqueId);
            } catch (RealmPrimaryKeyConstraintException e) {
                e.printStackTrace();
                menuItem = find(realm, uniqueId);
            }
        }
        RealmJsonImporter jsonImporter = new RealmJsonImporter(jsonObject);

        // For a new row the current values passed as fallbacks are null; name is passed from the
        // field rather than getName so the importer never receives unescaped text.
        menuItem.sort = menuItemSort;
        menuItem.objectId = jsonImporter.parseStringIfPresentInJson(JsonField.ID.getFieldName(), menuItem.getObjectId());
        menuItem.url = jsonImporter.parseStringIfPresentInJson(JsonField.URL.getFieldName(), menuItem.getUrl());
        menuItem.name = jsonImporter.parseStringIfPresentInJson(JsonField.NAME.getFieldName(), menuItem.name);
        menuItem.type = jsonImporter.parseStringIfPresentInJson(JsonField.TYPE.getFieldName(), menuItem.getTypeValue());
        return menuItem;
    }

    /**
     * Menu types
     */
    public enum MenuType {
        /**
         * These strings are what the type column stores and what getTypes feeds to the queries.
         */
        LATEST("latest"),
        IMPORTANT("important"),
        TAG("tag"),
        CATEGORY("category"),
        LINK("link"),
        LIVES("lives"),
        /**
         * UNKNOWN carries "blogs", so blogs rows pass the type filter but read back as UNKNOWN,
         * like unrecognised types.
         */
        UNKNOWN("blogs");


        private String name;

        MenuType(String name) {
            this.name = name;
        }

        public String getFieldName() {
            return name;
        }

        /**
         * Returns all seven strings in declaration order for the query filters.
         */
        public static String[] getTypes() {
            String[] types = new String[values().length];
            for (int i = 0; i < types.length; i++) {
                types[i] = values()[i].name;
            }
            return types;
        }

        /**
         * Exact, case-sensitive match; a null type matches nothing and gives UNKNOWN.
         */
        public static MenuType getMenuType(String type) {
            MenuType result = UNKNOWN;
            for (MenuType mt : MenuType.values()) {
                if (mt.name.equals(type)) {
                    result = mt;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * JSON menu item fields names
     */
    public enum JsonField {
        /**
         * Keys read from each server menu object during import.
         */
        ID("id"),
        URL("url"),
        NAME("name"),
        TYPE("type");


        private String fieldName;

        JsonField(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getFieldName() {
            return fieldName;
        }
    }
}
