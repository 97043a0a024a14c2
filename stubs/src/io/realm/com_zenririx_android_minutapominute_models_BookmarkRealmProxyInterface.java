// Stand-in for the interface that Realm's annotation processor generates for Bookmark: its realmGet$/realmSet$ pairs; the in-memory store (RealmStore) reads the fields directly.
package io.realm;

public interface com_zenririx_android_minutapominute_models_BookmarkRealmProxyInterface {

    String realmGet$bookmarkId();

    void realmSet$bookmarkId(String value);

    Long realmGet$created();

    void realmSet$created(Long value);

    Long realmGet$updated();

    void realmSet$updated(Long value);

    String realmGet$status();

    void realmSet$status(String value);

    String realmGet$source();

    void realmSet$source(String value);

    String realmGet$title();

    void realmSet$title(String value);

    String realmGet$image();

    void realmSet$image(String value);

    String realmGet$author();

    void realmSet$author(String value);

    String realmGet$description();

    void realmSet$description(String value);

    String realmGet$url();

    void realmSet$url(String value);

    String realmGet$urlHostWithPath();

    void realmSet$urlHostWithPath(String value);

    String realmGet$client();

    void realmSet$client(String value);

    String realmGet$externalSource();

    void realmSet$externalSource(String value);

    String realmGet$remoteId();

    void realmSet$remoteId(String value);
}
