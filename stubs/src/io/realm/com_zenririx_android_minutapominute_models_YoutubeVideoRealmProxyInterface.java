// Stand-in for the interface that Realm's annotation processor generates for YoutubeVideo: its realmGet$/realmSet$ pairs; the in-memory store (RealmStore) reads the fields directly.
package io.realm;

public interface com_zenririx_android_minutapominute_models_YoutubeVideoRealmProxyInterface {

    String realmGet$videoId();

    void realmSet$videoId(String value);

    String realmGet$url();

    void realmSet$url(String value);

    String realmGet$title();

    void realmSet$title(String value);
}
