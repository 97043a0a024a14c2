// Stand-in for the interface that Realm's annotation processor generates for AuthorTagCategory: its realmGet$/realmSet$ pairs; the in-memory store (RealmStore) reads the fields directly.
package io.realm;

import com.zenririx.android.minutapominute.models.item.Image;

public interface com_zenririx_android_minutapominute_models_item_AuthorTagCategoryRealmProxyInterface {

    String realmGet$id();

    void realmSet$id(String value);

    String realmGet$objectId();

    void realmSet$objectId(String value);

    String realmGet$name();

    void realmSet$name(String value);

    String realmGet$excerpt();

    void realmSet$excerpt(String value);

    String realmGet$type();

    void realmSet$type(String value);

    String realmGet$url();

    void realmSet$url(String value);

    String realmGet$slug();

    void realmSet$slug(String value);

    String realmGet$parentCategory();

    void realmSet$parentCategory(String value);

    String realmGet$settingsList();

    void realmSet$settingsList(String value);

    String realmGet$appUrl();

    void realmSet$appUrl(String value);

    Image realmGet$image();

    void realmSet$image(Image value);

    Image realmGet$icon();

    void realmSet$icon(Image value);

    String realmGet$featuredText();

    void realmSet$featuredText(String value);

    Long realmGet$lastPublishedAt();

    void realmSet$lastPublishedAt(Long value);

    Integer realmGet$recommendedOrder();

    void realmSet$recommendedOrder(Integer value);

    Integer realmGet$trendingOrder();

    void realmSet$trendingOrder(Integer value);

    Integer realmGet$liveOrder();

    void realmSet$liveOrder(Integer value);
}
