/*
 * Fetches the server's setup document and writes it into the local Realm database and shared
 * preferences. It stores menu items, categories, tags, live entries, tracker and feature settings,
 * several scalar settings, and downloaded style and script files. The static load and force
 * methods decide when to start the service, and the static setupIsLoading flag blocks a second
 * start while one is pending. handleLoad works in a fixed order: the menu in its own transaction,
 * the other Realm sections in a second one, assets on full loads only, then timestamps and
 * main-thread events. SetupData carries category settings into shared preferences.
 */
package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.MpmServiceCaller;
import com.zenririx.android.minutapominute.data.BeamTracker;
import com.zenririx.android.minutapominute.data.Feature;
import com.zenririx.android.minutapominute.models.Asset;
import com.zenririx.android.minutapominute.models.MpmMenu;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * The response class type parameter and the class object passed by the constructor tell the base
 * service which response type it builds through getResponseObject and modifyResponseObject.
 */
public class SetupService extends BaseIntentService<SetupService.SetupServiceResponse> {

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds, one day. loadIfNeeded compares the age of the
     * stored full-load timestamp against it. A full load stamped at time t is due again once the
     * clock reaches t + 86,400,000; a check 86,399,999 ms after t starts nothing unless
     * mSetupShouldBeLoaded is set.
     */
    public static final int FULL_LOAD_INTERVAL = 1000 * 60 * 60 * 24;

    /**
     * 1000 * 60 * 10 = 600,000 milliseconds, ten minutes. loadPartialIfNeeded compares it against
     * the partial timestamp. handleLoad refreshes that timestamp after every successful run, full
     * or partial, so a full load also pushes the next partial load ten minutes into the future.
     */
    public static final int PARTIAL_LOAD_INTERVAL = 1000 * 60 * 10;

    /**
     * Set from the start intent in initParams. When true, handleLoad skips the asset step and
     * leaves the full-load timestamp alone. Menu, categories, tags, lives, tracker, feature, test
     * id and notification limit are processed the same way in both modes.
     */
    private boolean mPartialLoad;

    /**
     * Static, so every caller in the process shares it, not just one service instance. The force
     * methods set it after startService returns; the end of a successful handleLoad and
     * modifyResponseObject clear it. While it is true, both force methods return at once, so a
     * request made during a pending run is dropped, not queued.
     */
    private static boolean setupIsLoading = false;

    /**
     * Intent extra key. Only forceLoadPartial puts it on the intent. initParams reads it with a
     * default of false, so any intent without it runs as a full load.
     */
    private static final String PARAM_PARTIAL_LOAD = "PARAM_PARTIAL_LOAD";

    /**
     * Top-level keys of the setup object. handleLoad checks each with has() before reading it, so
     * a missing section is skipped and the data already stored for it stays. The exceptions are
     * the test id, the notification limit and the feature: their absence overwrites the stored
     * value.
     */
    private static final String JSON_MENU = "menu";

    private static final String JSON_FEATURE = "feature";

    /**
     * Read instead of the "feature" key when shared preferences report developer mode, so that
     * mode can use a separate feature object from the same response.
     */
    private static final String JSON_FEATURE_FOR_TEST = "feature_test";

    /**
     * The tracker object is handed to Gson as JSON text and mapped onto BeamTracker, so its field
     * names must match that class's Gson mapping.
     */
    private static final String JSON_TRACKER = "tracker";

    /**
     * Each element needs an integer "id"; getInt throws without one and stops the whole categories
     * section, including the save of SetupData.
     */
    private static final String JSON_CATEGORIES = "categories";

    private static final String JSON_TAGS = "tags";

    /**
     * Entries of this array are saved with the type "live", and each gets its array index as
     * liveOrder.
     */
    private static final String JSON_LIVES = "lives";

    private static final String JSON_RECOMMENDED_TAGS = "recommended_tags";

    private static final String JSON_TRENDING_TAGS = "trending_tags";

    /**
     * Read with getString, which also accepts a numeric value and stores its text form, so a
     * number in the response becomes a string in preferences.
     */
    private static final String JSON_TEST = "test";

    /**
     * Read with getInt. A value that cannot be read as an int is logged, and the stored limit is
     * left unchanged instead of cleared.
     */
    private static final String JSON_NOTIFICATION_LIMIT = "notification_limit";

    /**
     * Object that holds the two arrays named by JSON_STYLES and JSON_SRIPTS. Once the object is
     * present, both arrays must exist: getJSONArray throws on a missing one, which aborts the
     * whole asset step.
     */
    private static final String JSON_ASSETS = "assets";

    private static final String JSON_STYLES = "styles";

    private static final String JSON_SRIPTS = "scripts";

    // Sample setup response
    private static final String TEST_JSON = "{\n" +
            "    \"menu\": [\n" +
            "        {\n" +
            "            \"name\": \"Minúta po minúte\",\n" +
            "            \"type\": \"latest\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"Najdôležitejšie\",\n" +
            "            \"type\": \"important\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"Online prenosy\",\n" +
            "            \"type\": \"lives\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 430,\n" +
            "            \"url\": \"https://newsportal.example/slovensko/\",\n" +
            "            \"name\": \"Slovensko\",\n" +
            "            \"type\": \"category\",\n" +
            "            \"slug\": \"slovensko\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 432,\n" +
            "            \"url\": \"https://newsportal.example/ekonomika/\",\n" +
            "            \"name\": \"Ekonomika\",\n" +
            "            \"type\": \"category\",\n" +
            "            \"slug\": \"ekonomika\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 431,\n" +
            "            \"url\": \"https://newsportal.example/svet/\",\n" +
            "            \"name\": \"Svet\",\n" +
            "            \"type\": \"category\",\n" +
            "            \"slug\": \"svet\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 433,\n" +
            "            \"url\": \"https://newsportal.example/kultura/\",\n" +
            "            \"name\": \"Kultúra\",\n" +
            "            \"type\": \"category\",\n" +
            "            \"slug\": \"kultura\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 545,\n" +
            "            \"url\": \"https://newsportal.example/sport/\",\n" +
            "            \"name\": \"Šport a pohyb\",\n" +
            "            \"type\": \"category\",\n" +
            "            \"slug\": \"sport\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"feature\": null\n" +
            ",\n" +
            "    \"featured_tags\": [\n" +
            "        {\n" +
            "            \"type\": \"newsfilter\",\n" +
            "            \"id\": 6358,\n" +
            "            \"slug\": \"newsfilter\",\n" +
            "            \"url\": \"https://newsportal.example/tema/newsfilter/\",\n" +
            "            \"name\": \"Newsfilter\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 6358,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/6358/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/6358/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/6358/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 1942360,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.mediahouse.example/wp-static/2020/06/app-icon-newsfilter-red-300.png?w=100&h=100&fit=crop&fm=png&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Newsfilter Portálu Q\u00a0vyberá každý večer 10 udalostí dňa. Tri najdôležitejšie vysvetľuje v dlhších bodoch, zvyšné jednou vetou. Pridáva odkazy na zaujímavé články, citát dňa, najnovšieho Tuška a na záver Posledné slovo Štefana Nového</li>\\r\\n \\t<li>Píšu ho editori a editorky Portálu Q Peter Novák, Marián Horák, Lukáš Mráz, Ondrej Sýkora, Eva Malá a Lucia Bieliková</li>\\r\\n \\t<li>Nové vydania zverejňujeme na webe každý pracovný deň do 20:00, v nedeľu navyše vychádza súhrnný Týždenný newsfilter. Súčasne so zverejnením na webe posielame Newsfilter aj ako newsletter (<a href=\\\"https://predplatne.newsportal.example/mail/mail-settings/subscribe-email/newsfilter\\\">aktivujte si odber tu</a>)</li>\\r\\n \\t<li>Vždy nasledujúce ráno do 6:00 garantujeme zverejnenie audioverzie v predplatiteľskej aplikácii, ale aj na všetkých podcastových platformách</li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Komentovaný súhrn najdôležitejších udalostí, každý večer okrem soboty do 20:00\",\n" +
            "            \"parent_category\": 435\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"newsfilter\",\n" +
            "            \"id\": 9238,\n" +
            "            \"slug\": \"ekonomicky-newsfilter\",\n" +
            "            \"url\": \"https://newsportal.example/tema/ekonomicky-newsfilter/\",\n" +
            "            \"name\": \"Ekonomický newsfilter\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 9238,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/9238/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/9238/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/9238/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 1942356,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.mediahouse.example/wp-static/2020/06/app-icon-newsfilter-blue-300.png?w=100&h=100&fit=crop&fm=png&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Ekonomický newsfilter Portálu R píšu skúsení editori Martin Dlhý, Pavol Šimko a Igor Lesný</li>\\r\\n \\t<li>Nové vydanie sumáru najdôležitejších udalostí z ekonomiky a spoločnosti vychádza každý deň najneskôr o 7:00 ráno, súčasne so zverejnením na webe posielame aj newslettrovú verziu (<a href=\\\"https://predplatne.newsportal.example/mail/mail-settings/subscribe-email/portal-r?ref=inc\\\" data-link=\\\"int\\\">aktivujte si odber tu</a>)</li>\\r\\n \\t<li>Do 8:00 ráno garantujeme zverejnenie audioverzie pre predplatiteľov, ktorí si ho môžu vypočuť na webe alebo v aplikácii Portál Q</li>\\r\\n \\t<li>Ostatní poslucháči si ho môžu vypočuť po 12:00 na všetkých podcastových platformách</li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Všetko dôležité o ekonomike za menej ako 5 minút, pracovné dni o 7:00 ráno\",\n" +
            "            \"parent_category\": 432\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"newsfilter\",\n" +
            "            \"id\": 9383,\n" +
            "            \"slug\": \"svetovy-newsfilter\",\n" +
            "            \"url\": \"https://newsportal.example/tema/svetovy-newsfilter/\",\n" +
            "            \"name\": \"Svetový newsfilter\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 9383,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/9383/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/9383/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/9383/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 1942357,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.mediahouse.example/wp-static/2020/06/app-icon-newsfilter-cyan-300.png?w=100&h=100&fit=crop&fm=png&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Svetový Newsfilter každý piatok zhrnie dôležité správy zo sveta, ktoré ste možno prehliadli. Jedna správa z každého regiónu, stručne, zrozumiteľne a s kontextom.</li>\\r\\n \\t<li><a href=\\\"https://predplatne.newsportal.example/mail/mail-settings/subscribe-email/svetovy_newsfilter\\\">Aktivujte si odber emailom</a></li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Najdôležitejšie z každého regiónu sveta, každý piatok\",\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"newsfilter\",\n" +
            "            \"id\": 8206,\n" +
            "            \"slug\": \"sportovy-newsfilter\",\n" +
            "            \"url\": \"https://newsportal.example/tema/sportovy-newsfilter/\",\n" +
            "            \"name\": \"Športový newsfilter\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 8206,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/8206/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/8206/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/8206/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 1942358,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.mediahouse.example/wp-static/2020/06/app-icon-newsfilter-green-300.png?w=100&h=100&fit=crop&fm=png&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Športový newsfilter publikujeme vždy v pondelok dopoludnia, píšu ho redaktori Portálu Q</li>\\r\\n \\t<li>Vyberajú a komentujú päť najdôležitejších správ týždňa (<a href=\\\"https://predplatne.newsportal.example/mail/mail-settings/subscribe-email-success/newsfilter_sport\\\">tu si aktivujte newsletter</a>)</li>\\r\\n \\t<li>Športový newsfilter si môžete vypočuť v aplikácii Portál Q a môžete si ho nechať posielať ako e-mail</li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Komentovaný súhrn týždňa v športe, každý pondelok dopoludnia\",\n" +
            "            \"parent_category\": 545\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"tag\",\n" +
            "            \"id\": 12915,\n" +
            "            \"slug\": \"tusko\",\n" +
            "            \"url\": \"https://newsportal.example/tema/tusko/\",\n" +
            "            \"name\": \"Tuško\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 12915,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/12915/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/12915/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/12915/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 2286166,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.mediahouse.example/wp-static/2021/02/OO-1024.jpg?w=100&h=100&fit=crop&fm=jpg&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\",\n" +
            "                \"cartoon\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Upozornenie na novú karikatúru. Posielame každý pracovný deň popoludní okrem leta.\",\n" +
            "            \"parent_category\": 435\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"tag\",\n" +
            "            \"id\": 14432,\n" +
            "            \"slug\": \"vyvoj-vojny-na-ukrajine\",\n" +
            "            \"url\": \"https://newsportal.example/tema/vyvoj-vojny-na-ukrajine/\",\n" +
            "            \"name\": \"Vývoj bojov na Ukrajine\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 14432,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/14432/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/14432/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/14432/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 2816098,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.mediahouse.example/wp-static/2022/04/vojna_UA-1-1.png?w=100&h=100&fit=crop&fm=jpg&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Hlavný editor publicistiky Portálu Q Peter Novák a reportéri Michal Krátky a Adam Polák zhŕňajú aktuálnu situáciu na bojiskách</li>\\r\\n \\t<li>Nové vydanie zverejňujeme každý pracovný deň o 15:00 na webe a ako newsletter (<a href=\\\"https://predplatne.newsportal.example/mail/mail-settings/subscribe-email/vyvoj-bojov\\\">aktivujte si odber tu</a>)</li>\\r\\n \\t<li>Súčasne s tým vychádza aj audioverzia pre predplatiteľov na webe a v aplikácii Portálu Q</li>\\r\\n \\t<li>Ako pomôcť Ukrajine –\u00a0<a href=\\\"https://newsportal.example/2761860/ako-pomoct-ludom-z-ukrajiny-a-ich-aktualnym-potrebam-prehlad-organizacii/\\\" data-link=\\\"int\\\">prehľad organizácií</a>.</li>\\r\\n</ul>\",\n" +
            "            \"tags\": [\n" +
            "                {\n" +
            "                    \"id\": 6826,\n" +
            "                    \"slug\": \"vojna-na-ukrajine\",\n" +
            "                    \"name\": \"Vojna na Ukrajine\",\n" +
            "                    \"excerpt\": \"<ul>\\r\\n \\t<li>Ako pomôcť Ukrajine – <a href=\\\"https://newsportal.example/2761860/ako-pomoct-ludom-z-ukrajiny-a-ich-aktualnym-potrebam-prehlad-organizacii/\\\" data-link=\\\"int\\\">prehľad organizácií</a></li>\\r\\n</ul>\",\n" +
            "                    \"excerpt_recommend\": true,\n" +
            "                    \"parent_category\": 431\n" +
            "                }\n" +
            "            ],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Denný prehľad aktuálnej situácie na bojiskách na Ukrajine\",\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"tag\",\n" +
            "            \"id\": 14267,\n" +
            "            \"slug\": \"graf-dna\",\n" +
            "            \"url\": \"https://newsportal.example/tema/graf-dna/\",\n" +
            "            \"name\": \"Graf dňa\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 14267,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/14267/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/14267/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/14267/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 3221205,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.mediahouse.example/wp-static/2023/02/grafdna.png?w=100&h=100&fit=crop&fm=jpg&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Bývalý redaktor Bloombergu Igor Lesný s kolegami z Portálu R v Grafe dňa vysvetľuje kontext najzaujímavejších dát dňa.</li>\\r\\n \\t<li>Ako newsletter ho posielame každý pracovný deň podvečer. <a href=\\\"https://predplatne.newsportal.example/mail/mail-settings/subscribe-email/graf-dna\\\">Aktivujte si odber Grafu dňa</a>.</li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Portál R vysvetľuje najzaujímavejší graf dňa\",\n" +
            "            \"parent_category\": 432\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"tag\",\n" +
            "            \"id\": 14191,\n" +
            "            \"slug\": \"zeleny-newsfilter\",\n" +
            "            \"url\": \"https://newsportal.example/tema/zeleny-newsfilter/\",\n" +
            "            \"name\": \"Zelený newsfilter\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 14191,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/14191/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/14191/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/14191/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 2727553,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.mediahouse.example/wp-static/2022/02/green_newsfiter_kruh.png?w=100&h=100&fit=crop&fm=jpg&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Redaktor Portálu R Róbert Tichý každý štvrtok komentuje najdôležitejšie správy o klimatickej zmene, ochrane životného prostredia či prírody.</li>\\r\\n \\t<li><a href=\\\"https://predplatne.newsportal.example/mail/mail-settings/subscribe-email/greenfilter\\\">Zapnite si jeho odber e-mailom</a>.</li>\\r\\n \\t<li>K dispozícii je aj ako podcast pre predplatiteľov. Nájdete ho v aplikácii Portálu Q alebo na webe v hornej časti newsfiltra.</li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Každý štvrtok to najdôležitejšie o klimatickej zmene, ochrane životného prostredia či prírody\",\n" +
            "            \"parent_category\": 432\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"newsfilter\",\n" +
            "            \"id\": 9410,\n" +
            "            \"slug\": \"high-5ive\",\n" +
            "            \"url\": \"https://newsportal.example/tema/high-5ive/\",\n" +
            "            \"name\": \"High 5ive\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 9410,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/9410/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/9410/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/9410/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 3528516,\n" +
            "                \"excerpt\": \"Hudobný kritik Jiří Černý (1936-2023). Foto - Karol Biely\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.mediahouse.example/wp-static/2023/08/JiriCerny2015Praha.jpg?w=100&h=100&fit=crop&fm=jpg&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Pravidelný osobný výber počinov z\u00a0mora (pop)kultúry, ktoré by vás mohli zaujať.</li>\\r\\n \\t<li><a href=\\\"https://predplatne.newsportal.example/mail/mail-settings/subscribe-email/high_five\\\">Odoberajte ho aj emailom</a></li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Čo čítať, počúvať, pozerať a kam ísť? Tipy z kultúry každý piatok\",\n" +
            "            \"parent_category\": 433\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"tag\",\n" +
            "            \"id\": 7346,\n" +
            "            \"slug\": \"mediabrifing\",\n" +
            "            \"url\": \"https://newsportal.example/tema/mediabrifing/\",\n" +
            "            \"name\": \"MediaBrífing\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 7346,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/7346/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/7346/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/7346/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 2286059,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.mediahouse.example/wp-static/2021/02/app-icon-mediabriefing-orange-300.png?w=100&h=100&fit=crop&fm=jpg&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>MediaBrífing sumarizuje dianie v médiách a na internete. Pripravuje ho Daniel Vysoký.</li>\\r\\n \\t<li><a href=\\\"https://predplatne.newsportal.example/mail/mail-settings/subscribe-email/mediabrifing\\\">Prihláste sa na odber a dostávajte ho každý piatok mailom.</a></li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Komentovaný súhrn týždňa v médiách, každý piatok\",\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"tag\",\n" +
            "            \"id\": 14254,\n" +
            "            \"slug\": \"tyzden-v-zdravi\",\n" +
            "            \"url\": \"https://newsportal.example/tema/tyzden-v-zdravi/\",\n" +
            "            \"name\": \"Týždeň v zdraví\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 14254,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/14254/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/14254/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/14254/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 2668446,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.mediahouse.example/wp-static/2022/01/tyzden_V_zdravi.png?w=100&h=100&fit=crop&fm=jpg&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"Každý utorok v prinášame najdôležitejšie informácie o zdraví, prevencii ochorení, ale aj praktické rady, ako sa pohybovať v slovenskom zdravotníctve a ako dostať to, na čo máte nárok. Newsfilter Týždeň v zdraví píšu pre Portál Q lekári Jakub Hrubý a Viktor Sivý, ktorí pripravujú newsletter Od môjho lekára.\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Každý utorok to najdôležitejšie o zdraví, prevencii, ale aj praktické rady\",\n" +
            "            \"parent_category\": 6367\n" +
            "        }\n" +
            "    ],\n" +
            "    \"daily_digest_tags\": [\n" +
            "        {\n" +
            "            \"type\": \"newsfilter\",\n" +
            "            \"id\": 6358,\n" +
            "            \"slug\": \"newsfilter\",\n" +
            "            \"url\": \"https://newsportal.example/tema/newsfilter/\",\n" +
            "            \"name\": \"Newsfilter\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 6358,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/6358/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/6358/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/6358/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 1942360,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.mediahouse.example/wp-static/2020/06/app-icon-newsfilter-red-300.png?w=100&h=100&fit=crop&fm=png&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Newsfilter Portálu Q\u00a0vyberá každý večer 10 udalostí dňa. Tri najdôležitejšie vysvetľuje v dlhších bodoch, zvyšné jednou vetou. Pridáva odkazy na zaujímavé články, citát dňa, najnovšieho Tuška a na záver Posledné slovo Štefana Nového</li>\\r\\n \\t<li>Píšu ho editori a editorky Portálu Q Peter Novák, Marián Horák, Lukáš Mráz, Ondrej Sýkora, Eva Malá a Lucia Bieliková</li>\\r\\n \\t<li>Nové vydania zverejňujeme na webe každý pracovný deň do 20:00, v nedeľu navyše vychádza súhrnný Týždenný newsfilter. Súčasne so zverejnením na webe posielame Newsfilter aj ako newsletter (<a href=\\\"https://predplatne.newsportal.example/mail/mail-settings/subscribe-email/newsfilter\\\">aktivujte si odber tu</a>)</li>\\r\\n \\t<li>Vždy nasledujúce ráno do 6:00 garantujeme zverejnenie audioverzie v predplatiteľskej aplikácii, ale aj na všetkých podcastových platformách</li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Komentovaný súhrn najdôležitejších udalostí, každý večer okrem soboty do 20:00\",\n" +
            "            \"parent_category\": 435\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"newsfilter\",\n" +
            "            \"id\": 9238,\n" +
            "            \"slug\": \"ekonomicky-newsfilter\",\n" +
            "            \"url\": \"https://newsportal.example/tema/ekonomicky-newsfilter/\",\n" +
            "            \"name\": \"Ekonomický newsfilter\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 9238,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/9238/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/9238/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://newsportal.example/api/feature/tag/9238/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 1942356,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.mediahouse.example/wp-static/2020/06/app-icon-newsfilter-blue-300.png?w=100&h=100&fit=crop&fm=png&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Ekonomický newsfilter Portálu R píšu skúsení editori Martin Dlhý, Pavol Šimko a Igor Lesný</li>\\r\\n \\t<li>Nové vydanie sumáru najdôležitejších udalostí z ekonomiky a spoločnosti vychádza každý deň najneskôr o 7:00 ráno, súčasne so zverejnením na webe posielame aj newslettrovú verziu (<a href=\\\"https://predplatne.newsportal.example/mail/mail-settings/subscribe-email/portal-r?ref=inc\\\" data-link=\\\"int\\\">aktivujte si odber tu</a>)</li>\\r\\n \\t<li>Do 8:00 ráno garantujeme zverejnenie audioverzie pre predplatiteľov, ktorí si ho môžu vypočuť na webe alebo v aplikácii Portál Q</li>\\r\\n \\t<li>Ostatní poslucháči si ho môžu vypočuť po 12:00 na všetkých podcastových platformách</li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Všetko dôležité o ekonomike za menej ako 5 minút, pracovné dni o 7:00 ráno\",\n" +
            "            \"parent_category\": 432\n" +
            "        }\n" +
            "    ],\n" +
            "    \"assets\": {\n" +
            "        \"scripts\": [\n" +
            "            \"https://newsportal.example/wp-content/themes/portal-2/minute.1693067101.js\"\n" +
            "        ],\n" +
            "        \"styles\": [\n" +
            "            \"https://newsportal.example/wp-content/themes/portal-2/minute.1693066511.css\"\n" +
            "        ]\n" +
            "    },\n" +
            "    \"capabilities\": [],\n" +
            "    \"lives\": [],\n" +
            "    \"recommended_tags\": [\n" +
            "        {\n" +
            "            \"id\": 6826,\n" +
            "            \"slug\": \"vojna-na-ukrajine\",\n" +
            "            \"name\": \"Vojna na Ukrajine\",\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Ako pomôcť Ukrajine – <a href=\\\"https://newsportal.example/2761860/ako-pomoct-ludom-z-ukrajiny-a-ich-aktualnym-potrebam-prehlad-organizacii/\\\" data-link=\\\"int\\\">prehľad organizácií</a></li>\\r\\n</ul>\",\n" +
            "            \"excerpt_recommend\": true,\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 16033,\n" +
            "            \"slug\": \"predcasne-volby\",\n" +
            "            \"name\": \"Voľby 2023\",\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>predčasné parlamentné voľby budú <strong>v sobotu</strong> <strong>30. septembra</strong> (<a href=\\\"https://newsportal.example/3414743/volby-su-vyhlasene-kampan-oficialna-stranam-sa-do-limitu-rataju-vydavky-aj-spatne-kto-s-kym-chce-kandidovat/\\\">prehľad dôležitých termínov</a>)</li>\\r\\n \\t<li><strong>kandidátne listiny:</strong> <a href=\\\"https://newsportal.example/3455803/kandidatna-listina-strany-aliancia-szovetseg-pre-parlamentne-volby-2023/\\\">Aliancia</a> | <a href=\\\"https://newsportal.example/3455437/kandidatna-listina-strany-demokrati-pre-parlamentne-volby-2023/\\\">Demokrati</a> |\u00a0<a href=\\\"https://newsportal.example/3455478/kandidatna-listina-strany-hlas-pre-parlamentne-volby-2023-neuplny-zoznam/\\\">Hlas</a> | <a href=\\\"https://newsportal.example/3455894/kandidatna-listina-strany-krestanskodemokraticke-hnutie-pre-parlamentne-volby-2023/\\\">KDH</a> | <a href=\\\"https://newsportal.example/3455881/kandidatna-listina-strany-kotlebovci-ludova-strana-nase-slovensko-pre-parlamentne-volby-2023/\\\">ĽSNS</a> | <a href=\\\"https://newsportal.example/3455925/kandidatna-listina-strany-madarske-forum-ods-za-regiony-romska-koalicia-ds-pre-parlamentne-volby-2023/\\\">Maďarské fórum</a> | <a href=\\\"https://newsportal.example/3455979/kandidatna-listina-strany-modri-most-hid-pre-parlamentne-volby-2023/\\\">Modrí, Most-Híd</a> | <a href=\\\"https://newsportal.example/3455987/kandidatna-listina-koalicie-olano-a-priatelia-krestanska-unia-za-ludi-pre-parlamentne-volby-2023/\\\">OĽaNO</a> |\u00a0<a href=\\\"https://newsportal.example/3455740/kandidatna-listiny-strany-progresivne-slovensko-pre-parlamentne-volby-2023/\\\">PS</a> | <a href=\\\"https://newsportal.example/3456130/kandidatna-listina-strany-republika-pre-parlamentne-volby-2023/\\\">Republika</a> |\u00a0<a href=\\\"https://newsportal.example/3455559/kandidatna-listina-strany-sloboda-a-solidarita-pre-parlamentne-volby-2023/\\\">SaS</a> |\u00a0<a href=\\\"https://newsportal.example/3455930/kandidatna-listina-strany-smer-pre-parlamentne-volby-2023-neuplny-zoznam/\\\">Smer</a> | <a href=\\\"https://newsportal.example/3455576/kandidatna-listina-strany-sme-rodina-pre-parlamentne-volby-2023/\\\">Sme rodina</a>| <a href=\\\"https://newsportal.example/3456146/kandidatna-listina-strany-slovenska-narodna-strana-pre-parlamentne-volby-2023/\\\">SNS</a></li>\\r\\n \\t<li><strong>texty o stranách:</strong> <a href=\\\"https://newsportal.example/tema/smk/\\\">Aliancia</a> | <a href=\\\"https://newsportal.example/tema/modra-koalicia/\\\">Demokrati</a> | <a href=\\\"https://newsportal.example/tema/hlas-sd-socialna-demokracia/\\\">Hlas</a>\u00a0|\u00a0<a href=\\\"https://newsportal.example/tema/kdh/\\\">KDH</a> | <a href=\\\"https://newsportal.example/tema/kotlebovci-lsns/\\\">ĽSNS</a> | <a href=\\\"https://newsportal.example/tema/most-hid/\\\">Modrí, Most-Híd</a> | <a href=\\\"https://newsportal.example/tema/olano/\\\">OĽaNO</a> | <a href=\\\"https://newsportal.example/tema/progresivne-slovensko/\\\">PS</a>\u00a0| <a href=\\\"https://newsportal.example/tema/strana-republika/\\\">Republika</a> | <a href=\\\"https://newsportal.example/tema/sas/\\\">SaS</a> |\u00a0<a href=\\\"https://newsportal.example/tema/smer/\\\">Smer</a> |\u00a0<a href=\\\"https://newsportal.example/tema/sme-rodina/\\\">Sme rodina</a> |\u00a0<a href=\\\"https://newsportal.example/tema/sns/\\\">SNS</a></li>\\r\\n \\t<li><a href=\\\"https://newsportal.example/tema/prieskumy-preferencii/\\\">prieskumy politických preferencií na jednom mieste</a> (+ aké prieskumy <a href=\\\"https://newsportal.example/3489005/ake-prieskumy-zverejnujeme-v-portali-q/\\\">zverejňujeme</a>)</li>\\r\\n \\t<li>na voľby poštou zo zahraničia sa musíte prihlásiť do 9. augusta <a href=\\\"https://newsportal.example/3428295/volba-postou-zo-zahranicia-ako-postupovat-dokedy-sa-prihlasit-a-preco-iba-cez-statny-web-otazky-a-odpovede/\\\">(otázky a odpovede)</a></li>\\r\\n \\t<li><strong>Volíte prvýkrát v živote?</strong> Ponúkame Vám prístup k textom zadarmo, <a href=\\\"https://predplatne.newsportal.example/firstvote\\\">stačí sa zaregistrovať na firstvote.example</a>.</li>\\r\\n</ul>\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 6999,\n" +
            "            \"slug\": \"snp-partizani\",\n" +
            "            \"name\": \"Slovenské národné povstanie\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 16566,\n" +
            "            \"slug\": \"jevgenij-prigozin\",\n" +
            "            \"name\": \"Jevgenij Prigožin\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 8037,\n" +
            "            \"slug\": \"andrej-danko\",\n" +
            "            \"name\": \"Andrej Danko\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 4967,\n" +
            "            \"slug\": \"sns\",\n" +
            "            \"name\": \"SNS\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 13858,\n" +
            "            \"slug\": \"strana-republika\",\n" +
            "            \"name\": \"Strana Republika\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 4090,\n" +
            "            \"slug\": \"zdravotnictvo\",\n" +
            "            \"name\": \"Zdravotníctvo\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 3586,\n" +
            "            \"slug\": \"utecenci\",\n" +
            "            \"name\": \"Migrácia\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 12708,\n" +
            "            \"slug\": \"historia\",\n" +
            "            \"name\": \"História\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 508\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 5213,\n" +
            "            \"slug\": \"skolstvo-skolska-reforma\",\n" +
            "            \"name\": \"Školstvo\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 8137,\n" +
            "            \"slug\": \"sexualne-obtazovanie\",\n" +
            "            \"name\": \"Sexuálne zneužívanie\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 7657\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 10215,\n" +
            "            \"slug\": \"automobilovy-priemysel\",\n" +
            "            \"name\": \"Automobilový priemysel\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 432\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 12043,\n" +
            "            \"slug\": \"hudba\",\n" +
            "            \"name\": \"Hudba\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 433\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 4573,\n" +
            "            \"slug\": \"volby-v-usa\",\n" +
            "            \"name\": \"Donald Trump\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 12711,\n" +
            "            \"slug\": \"vesmir\",\n" +
            "            \"name\": \"Vesmír\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 508\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 7678,\n" +
            "            \"slug\": \"zuzana-caputova\",\n" +
            "            \"name\": \"Zuzana Čaputová\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 4980,\n" +
            "            \"slug\": \"sas\",\n" +
            "            \"name\": \"SaS\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 14254,\n" +
            "            \"slug\": \"tyzden-v-zdravi\",\n" +
            "            \"name\": \"Týždeň v zdraví\",\n" +
            "            \"excerpt\": \"Každý utorok v prinášame najdôležitejšie informácie o zdraví, prevencii ochorení, ale aj praktické rady, ako sa pohybovať v slovenskom zdravotníctve a ako dostať to, na čo máte nárok. Newsfilter Týždeň v zdraví píšu pre Portál Q lekári Jakub Hrubý a Viktor Sivý, ktorí pripravujú newsletter Od môjho lekára.\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 6367\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 11779,\n" +
            "            \"slug\": \"joe-biden\",\n" +
            "            \"name\": \"Joe Biden\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 431\n" +
            "        }\n" +
            "    ],\n" +
            "    \"trending_tags\": [\n" +
            "        {\n" +
            "            \"id\": 6826,\n" +
            "            \"slug\": \"vojna-na-ukrajine\",\n" +
            "            \"name\": \"Vojna na Ukrajine\",\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Ako pomôcť Ukrajine – <a href=\\\"https://newsportal.example/2761860/ako-pomoct-ludom-z-ukrajiny-a-ich-aktualnym-potrebam-prehlad-organizacii/\\\" data-link=\\\"int\\\">prehľad organizácií</a></li>\\r\\n</ul>\",\n" +
            "            \"excerpt_recommend\": true,\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 16033,\n" +
            "            \"slug\": \"predcasne-volby\",\n" +
            "            \"name\": \"Voľby 2023\",\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>predčasné parlamentné voľby budú <strong>v sobotu</strong> <strong>30. septembra</strong> (<a href=\\\"https://newsportal.example/3414743/volby-su-vyhlasene-kampan-oficialna-stranam-sa-do-limitu-rataju-vydavky-aj-spatne-kto-s-kym-chce-kandidovat/\\\">prehľad dôležitých termínov</a>)</li>\\r\\n \\t<li><strong>kandidátne listiny:</strong> <a href=\\\"https://newsportal.example/3455803/kandidatna-listina-strany-aliancia-szovetseg-pre-parlamentne-volby-2023/\\\">Aliancia</a> | <a href=\\\"https://newsportal.example/3455437/kandidatna-listina-strany-demokrati-pre-parlamentne-volby-2023/\\\">Demokrati</a> |\u00a0<a href=\\\"https://newsportal.example/3455478/kandidatna-listina-strany-hlas-pre-parlamentne-volby-2023-neuplny-zoznam/\\\">Hlas</a> | <a href=\\\"https://newsportal.example/3455894/kandidatna-listina-strany-krestanskodemokraticke-hnutie-pre-parlamentne-volby-2023/\\\">KDH</a> | <a href=\\\"https://newsportal.example/3455881/kandidatna-listina-strany-kotlebovci-ludova-strana-nase-slovensko-pre-parlamentne-volby-2023/\\\">ĽSNS</a> | <a href=\\\"https://newsportal.example/3455925/kandidatna-listina-strany-madarske-forum-ods-za-regiony-romska-koalicia-ds-pre-parlamentne-volby-2023/\\\">Maďarské fórum</a> | <a href=\\\"https://newsportal.example/3455979/kandidatna-listina-strany-modri-most-hid-pre-parlamentne-volby-2023/\\\">Modrí, Most-Híd</a> | <a href=\\\"https://newsportal.example/3455987/kandidatna-listina-koalicie-olano-a-priatelia-krestanska-unia-za-ludi-pre-parlamentne-volby-2023/\\\">OĽaNO</a> |\u00a0<a href=\\\"https://newsportal.example/3455740/kandidatna-listiny-strany-progresivne-slovensko-pre-parlamentne-volby-2023/\\\">PS</a> | <a href=\\\"https://newsportal.example/3456130/kandidatna-listina-strany-republika-pre-parlamentne-volby-2023/\\\">Republika</a> |\u00a0<a href=\\\"https://newsportal.example/3455559/kandidatna-listina-strany-sloboda-a-solidarita-pre-parlamentne-volby-2023/\\\">SaS</a> |\u00a0<a href=\\\"https://newsportal.example/3455930/kandidatna-listina-strany-smer-pre-parlamentne-volby-2023-neuplny-zoznam/\\\">Smer</a> | <a href=\\\"https://newsportal.example/3455576/kandidatna-listina-strany-sme-rodina-pre-parlamentne-volby-2023/\\\">Sme rodina</a>| <a href=\\\"https://newsportal.example/3456146/kandidatna-listina-strany-slovenska-narodna-strana-pre-parlamentne-volby-2023/\\\">SNS</a></li>\\r\\n \\t<li><strong>texty o stranách:</strong> <a href=\\\"https://newsportal.example/tema/smk/\\\">Aliancia</a> | <a href=\\\"https://newsportal.example/tema/modra-koalicia/\\\">Demokrati</a> | <a href=\\\"https://newsportal.example/tema/hlas-sd-socialna-demokracia/\\\">Hlas</a>\u00a0|\u00a0<a href=\\\"https://newsportal.example/tema/kdh/\\\">KDH</a> | <a href=\\\"https://newsportal.example/tema/kotlebovci-lsns/\\\">ĽSNS</a> | <a href=\\\"https://newsportal.example/tema/most-hid/\\\">Modrí, Most-Híd</a> | <a href=\\\"https://newsportal.example/tema/olano/\\\">OĽaNO</a> | <a href=\\\"https://newsportal.example/tema/progresivne-slovensko/\\\">PS</a>\u00a0| <a href=\\\"https://newsportal.example/tema/strana-republika/\\\">Republika</a> | <a href=\\\"https://newsportal.example/tema/sas/\\\">SaS</a> |\u00a0<a href=\\\"https://newsportal.example/tema/smer/\\\">Smer</a> |\u00a0<a href=\\\"https://newsportal.example/tema/sme-rodina/\\\">Sme rodina</a> |\u00a0<a href=\\\"https://newsportal.example/tema/sns/\\\">SNS</a></li>\\r\\n \\t<li><a href=\\\"https://newsportal.example/tema/prieskumy-preferencii/\\\">prieskumy politických preferencií na jednom mieste</a> (+ aké prieskumy <a href=\\\"https://newsportal.example/3489005/ake-prieskumy-zverejnujeme-v-portali-q/\\\">zverejňujeme</a>)</li>\\r\\n \\t<li>na voľby poštou zo zahraničia sa musíte prihlásiť do 9. augusta <a href=\\\"https://newsportal.example/3428295/volba-postou-zo-zahranicia-ako-postupovat-dokedy-sa-prihlasit-a-preco-iba-cez-statny-web-otazky-a-odpovede/\\\">(otázky a odpovede)</a></li>\\r\\n \\t<li><strong>Volíte prvýkrát v živote?</strong> Ponúkame Vám prístup k textom zadarmo, <a href=\\\"https://predplatne.newsportal.example/firstvote\\\">stačí sa zaregistrovať na firstvote.example</a>.</li>\\r\\n</ul>\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 6999,\n" +
            "            \"slug\": \"snp-partizani\",\n" +
            "            \"name\": \"Slovenské národné povstanie\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 16566,\n" +
            "            \"slug\": \"jevgenij-prigozin\",\n" +
            "            \"name\": \"Jevgenij Prigožin\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 8037,\n" +
            "            \"slug\": \"andrej-danko\",\n" +
            "            \"name\": \"Andrej Danko\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 4967,\n" +
            "            \"slug\": \"sns\",\n" +
            "            \"name\": \"SNS\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 13858,\n" +
            "            \"slug\": \"strana-republika\",\n" +
            "            \"name\": \"Strana Republika\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 4090,\n" +
            "            \"slug\": \"zdravotnictvo\",\n" +
            "            \"name\": \"Zdravotníctvo\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 3586,\n" +
            "            \"slug\": \"utecenci\",\n" +
            "            \"name\": \"Migrácia\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 12708,\n" +
            "            \"slug\": \"historia\",\n" +
            "            \"name\": \"História\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 508\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 5213,\n" +
            "            \"slug\": \"skolstvo-skolska-reforma\",\n" +
            "            \"name\": \"Školstvo\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 8137,\n" +
            "            \"slug\": \"sexualne-obtazovanie\",\n" +
            "            \"name\": \"Sexuálne zneužívanie\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 7657\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 10215,\n" +
            "            \"slug\": \"automobilovy-priemysel\",\n" +
            "            \"name\": \"Automobilový priemysel\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 432\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 12043,\n" +
            "            \"slug\": \"hudba\",\n" +
            "            \"name\": \"Hudba\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 433\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 4573,\n" +
            "            \"slug\": \"volby-v-usa\",\n" +
            "            \"name\": \"Donald Trump\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 12711,\n" +
            "            \"slug\": \"vesmir\",\n" +
            "            \"name\": \"Vesmír\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 508\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 7678,\n" +
            "            \"slug\": \"zuzana-caputova\",\n" +
            "            \"name\": \"Zuzana Čaputová\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 4980,\n" +
            "            \"slug\": \"sas\",\n" +
            "            \"name\": \"SaS\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 14254,\n" +
            "            \"slug\": \"tyzden-v-zdravi\",\n" +
            "            \"name\": \"Týždeň v zdraví\",\n" +
            "            \"excerpt\": \"Každý utorok v prinášame najdôležitejšie informácie o zdraví, prevencii ochorení, ale aj praktické rady, ako sa pohybovať v slovenskom zdravotníctve a ako dostať to, na čo máte nárok. Newsfilter Týždeň v zdraví píšu pre Portál Q lekári Jakub Hrubý a Viktor Sivý, ktorí pripravujú newsletter Od môjho lekára.\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 6367\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 11779,\n" +
            "            \"slug\": \"joe-biden\",\n" +
            "            \"name\": \"Joe Biden\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 431\n" +
            "        }\n" +
            "    ],\n" +
            "    \"tracker\": {\n" +
            "        \"url\": \"https://tracker.mediahouse.example\",\n" +
            "        \"pageviews\": true,\n" +
            "        \"timespent\": true,\n" +
            "        \"progress\": false,\n" +
            "        \"audio\": true,\n" +
            "        \"read_later_url\": \"https://newsportal.example/citat-neskor\"\n" +
            "    },\n" +
            "    \"notification_limit\": 80,\n" +
            "    \"test\": 2061105\n" +
            "}";

    /**
     * The name is the worker name handed to the base service. The class object lets the base build
     * the typed response that getResponseObject returns.
     */
    public SetupService() {
        super("SetupService", SetupServiceResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        // handleLoad takes no arguments, so the intent's partial flag is kept in a field for the
        // later steps that depend on it.
        mPartialLoad = intent.getBooleanExtra(PARAM_PARTIAL_LOAD, false);
    }

    @Override
    public void handleLoad() throws Exception {
        // A new Retrofit service for MpmServiceCaller is created from the application's shared
        // rest adapters on each run; no service instance is kept between loads.
        MpmServiceCaller mpmServiceCaller = BaseApplication.getInstance().getRestAdapters().getNewRestAdapter()
                .create(MpmServiceCaller.class);

        // execute() is the synchronous Retrofit call. handleLoad does not continue until the
        // response, or an IOException, arrives, and that exception propagates out of handleLoad.
        Response<JsonObject> response = mpmServiceCaller.getSetup().execute();

        if (!response.isSuccessful()) {
            // On a non-2xx status only handleServerError runs. No Realm or preference data
            // changes, no timestamps move, and this method does not clear setupIsLoading, so the
            // next load can start only after something calls modifyResponseObject.
            handleServerError(response);
        } else {
            // Every section below reads from this org.json object, so each key check and getter
            // here follows org.json rules, for example getJSONArray throwing when the value is not
            // an array.
            JSONObject responseObj = getJSONObjectResponse(response);

            if (responseObj.has(JSON_MENU)) {
                // The menu gets its own transaction, committed before the other sections. That
                // lets SetupMenuLoaded be posted as soon as the menu is stored, before categories
                // and tags are parsed.
                getRealm().beginTransaction();
                try {
                    // Keep the seen and selected state of the menu items across the reload
                    RealmResults<MpmMenu> storedMenuItems = MpmMenu.getAll(getRealm());
                    // Separates a first load from a reload. With no stored rows, every recognised
                    // new item will count as seen. Otherwise only items whose identifiers were
                    // seen before keep that state, and newly added items start unseen.
                    boolean menuItemsExisted = !storedMenuItems.isEmpty();
                    List<String> seenMenuItemIds = new ArrayList<>();
                    String previouslySelectedMenuId = null;
                    // State is read into plain Java values before the delete below, because the
                    // Realm objects in storedMenuItems stop being usable once their rows are
                    // removed. If several stored items were selected, the last one iterated wins.
                    for (MpmMenu storedMenuItem : storedMenuItems) {
                        if (storedMenuItem.isSeen()) {
                            seenMenuItemIds.add(storedMenuItem.getUniqueIdentifier());
                        }
                        if (storedMenuItem.isSelected()) {
                            previouslySelectedMenuId = storedMenuItem.getUniqueIdentifier();
                        }
                    }
                    // Deletes every stored menu row, so items the server no longer sends
                    // disappear. Seen and selected state carries over only through the identifier
                    // lists built above.
                    getRealm().delete(MpmMenu.class);

                    JSONArray menuList = responseObj.getJSONArray(JSON_MENU);
                    for (int i = 0; i < menuList.length(); i++) {
                        JSONObject object = menuList.getJSONObject(i);
                        // The loop index is passed in, so each stored item can keep its position
                        // in the server's array.
                        MpmMenu menu = MpmMenu.parseJsonResponseAndSaveToRealm(object, getRealm(), i);
                        // Worked example: stored items A (seen) and B (not seen); the response
                        // brings A, B and a new C. A becomes seen, and B and C unseen. On a first
                        // install all three would be seen. An item of UNKNOWN type is always
                        // unseen.
                        if (menu.getType() == MpmMenu.MenuType.UNKNOWN) {
                            menu.seen = false;
                        } else if (menuItemsExisted) {
                            menu.seen = seenMenuItemIds.contains(menu.getUniqueIdentifier());
                        } else {
                            menu.seen = true;
                        }
                        // Restores the selection only when an item with the same identifier comes
                        // back in the new menu. If the selected item was dropped, no new item
                        // matches and the fallback below picks one.
                        if (!TextUtils.isEmpty(previouslySelectedMenuId)) {
                            if (menu.getUniqueIdentifier().equals(previouslySelectedMenuId)) {
                                menu.isSelected = true;
                            }
                        }
                    }

                    // Runs on a first load, or when the old selection vanished. It selects the
                    // first item flagged as main item in the order getAll returns them. If no item
                    // is a main item, nothing is selected.
                    if (MpmMenu.getSelectedMenu(getRealm()) == null) {
                        for (MpmMenu menu : MpmMenu.getAll(getRealm())) {
                            if (menu.isMainItem()) {
                                MpmMenu.markItemAsSelected(getRealm(), menu);
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // A failure inside the menu block is only logged. The transaction is still
                    // committed below, so the rows written up to the failure are kept, even if the
                    // old rows were already deleted.
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                }
                getRealm().commitTransaction();
                // Posted after the commit, so a main-thread listener reading Realm sees the new
                // menu rows.
                BaseApplication.postOnMain(new SetupMenuLoaded());
            }

            // This transaction stays open through categories, tags, lives, recommended and
            // trending tags, and is committed after the feature step. Shared-preference writes
            // made inside it take effect at once and do not depend on the commit.
            getRealm().beginTransaction();
            // Every stored AuthorTagCategory loses its recommended, trending and live order first,
            // so only entries in the current lists get a position. A tag that was trending last
            // time but is missing now keeps a null trendingOrder.
            RealmResults<AuthorTagCategory> removedOrders = getRealm().where(AuthorTagCategory.class).findAll();
            removedOrders.setValue("recommendedOrder", null);
            removedOrders.setValue("trendingOrder", null);
            removedOrders.setValue("liveOrder", null);
            if (responseObj.has(JSON_CATEGORIES)) {
                try {
                    // The category ids with the "excludable" and "notify" settings are collected
                    // here and saved together as one SetupData once every category has been
                    // parsed.
                    SetupData setupData = new SetupData();
                    List<String> excludablesCategories = new ArrayList<>();
                    List<String> notifyCategories = new ArrayList<>();
                    JSONArray categories = responseObj.getJSONArray(JSON_CATEGORIES);
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject object = categories.getJSONObject(i);
                        // Each category object is stored in Realm with the type "category" before
                        // its settings are inspected, so a category with odd settings is still
                        // saved.
                        AuthorTagCategory.parseJsonResponseAndSaveToRealm(object, getRealm(), "category");
                        // Prefixing an empty string turns the integer id into its decimal text,
                        // for example 42 into "42", so SetupData holds string ids that can be
                        // compared with menu object ids.
                        String id = "" + object.getInt("id");

                        if (object.has("settings")) {
                            JSONArray settings = object.getJSONArray("settings");
                            for (int s = 0; s < settings.length(); s++) {
                                Object settingObj = settings.get(s);
                                // Non-string settings entries are skipped. One category can have
                                // both strings and then appears in both lists; a setting repeated
                                // twice adds the id twice.
                                if (settingObj instanceof String) {
                                    String setting = (String) settingObj;
                                    if (setting.equals("excludable")) {
                                        excludablesCategories.add(id);
                                    }
                                    if (setting.equals("notify")) {
                                        notifyCategories.add(id);
                                    }
                                }
                            }
                        }
                    }
                    setupData.excludablesCategories = excludablesCategories;
                    setupData.notifyCategories = notifyCategories;
                    // Reached only if every category parsed. A failure on any element skips this
                    // save, so the previously stored SetupData stays, while the categories parsed
                    // before the failure stay in the open transaction.
                    BaseApplication.getInstance().getSharedPrefsData().setSetupData(setupData);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            if (responseObj.has(JSON_TAGS)) {
                try {
                    JSONArray tags = responseObj.getJSONArray(JSON_TAGS);
                    for (int i = 0; i < tags.length(); i++) {
                        JSONObject object = tags.getJSONObject(i);
                        // Plain tags are stored with the type "tag" and get no order value, so
                        // they keep the nulls set above unless a later list assigns one.
                        AuthorTagCategory.parseJsonResponseAndSaveToRealm(object, getRealm(), "tag");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            if (responseObj.has(JSON_LIVES)) {
                try {
                    JSONArray tags = responseObj.getJSONArray(JSON_LIVES);
                    for (int i = 0; i < tags.length(); i++) {
                        JSONObject object = tags.getJSONObject(i);
                        AuthorTagCategory authorTagCategory = AuthorTagCategory.parseJsonResponseAndSaveToRealm(object, getRealm(), "live");
                        // The array index becomes liveOrder. For lives [X, Y], X gets 0 and Y gets
                        // 1, which is the order consumers of liveOrder can sort by.
                        authorTagCategory.liveOrder = i;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            if (responseObj.has(JSON_RECOMMENDED_TAGS)) {
                try {
                    JSONArray tags = responseObj.getJSONArray(JSON_RECOMMENDED_TAGS);
                    for (int i = 0; i < tags.length(); i++) {
                        JSONObject object = tags.getJSONObject(i);
                        // Stored with the type "tag" like the plain tags, then given its array
                        // index as recommendedOrder. A failure midway keeps the orders already
                        // assigned to earlier entries.
                        AuthorTagCategory authorTagCategory = AuthorTagCategory.parseJsonResponseAndSaveToRealm(object, getRealm(), "tag");
                        authorTagCategory.recommendedOrder = i;
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            if (responseObj.has(JSON_TRENDING_TAGS)) {
                try {
                    JSONArray tags = responseObj.getJSONArray(JSON_TRENDING_TAGS);
                    for (int i = 0; i < tags.length(); i++) {
                        JSONObject object = tags.getJSONObject(i);
                        AuthorTagCategory authorTagCategory = AuthorTagCategory.parseJsonResponseAndSaveToRealm(object, getRealm(), "tag");
                        // Same pattern with trendingOrder. The order fields are set on the object
                        // returned by the save call while the transaction is open, so they are
                        // stored with the commit below.
                        authorTagCategory.trendingOrder = i;
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            if (responseObj.has(JSON_TEST)) {
                try {
                    // The test post id is written to preferences at once, outside the Realm
                    // transaction.
                    String testPostId = responseObj.getString(JSON_TEST);
                    BaseApplication.getInstance().getSharedPrefsData().setTestPostId(testPostId);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else {
                // When the key is absent the stored test post id is cleared, so an id from an
                // earlier setup does not stay in use.
                BaseApplication.getInstance().getSharedPrefsData().setTestPostId(null);
            }
            if (responseObj.has(JSON_NOTIFICATION_LIMIT)) {
                try {
                    int limit = responseObj.getInt(JSON_NOTIFICATION_LIMIT);
                    // A readable limit replaces the stored one. A present but unreadable value
                    // hits the catch and keeps the old limit, while an absent key clears it to
                    // null below.
                    BaseApplication.getInstance().getSharedPrefsData().setNotifLimit(limit);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else {
                BaseApplication.getInstance().getSharedPrefsData().setNotifLimit(null);
            }
            try {
                if (responseObj.has(JSON_TRACKER)) {
                    JSONObject trackerObj = responseObj.getJSONObject(JSON_TRACKER);
                    // The tracker JSON is turned into text and parsed again with Gson, because
                    // BeamTracker is a Gson-mapped class and not an org.json object.
                    BeamTracker beamTracker = new Gson().fromJson(trackerObj.toString(), BeamTracker.class);
                    // The bookmark listing URL is copied into the tracker listing URLs before the
                    // tracker itself is stored. If parsing fails, neither is changed.
                    BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().setBookmarkListingUrl(beamTracker.getBookmarkBeamUrl());
                    BaseApplication.getInstance().getSharedPrefsData().setTracker(beamTracker);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            try {
                String key;
                // Developer mode decides which feature key is read. Both keys are present-or-null
                // checked the same way.
                if (BaseApplication.getInstance().getSharedPrefsData().isDeveloperMode()) {
                    key = JSON_FEATURE_FOR_TEST;
                } else {
                    key = JSON_FEATURE;
                }
                // isNull also catches an explicit JSON null, such as "feature": null. That case,
                // like a missing key, stores a new empty Feature, which replaces any feature
                // stored before.
                if (responseObj.has(key) && !responseObj.isNull(key)) {
                    JSONObject featureObj = responseObj.getJSONObject(key);
                    Feature feature = new Gson().fromJson(featureObj.toString(), Feature.class);
                    BaseApplication.getInstance().getSharedPrefsData().setFeature(feature);
                } else {
                    Feature feature = new Feature();
                    BaseApplication.getInstance().getSharedPrefsData().setFeature(feature);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // Commits every Realm write from categories to trending tags in one step, so other
            // readers see the whole set of order changes together.
            getRealm().commitTransaction();

            // Partial loads never fetch assets, so the network traffic of a partial run is just
            // the setup request.
            if (!mPartialLoad) {
                if (responseObj.has(JSON_ASSETS)) {
                    // Starts by assuming every old asset id is disused. Each listed URL that
                    // already has an Asset removes its id from the list, and whatever remains
                    // after both loops is marked for delete.
                    List<String> disusedIds = Asset.getOldAssetIds(getRealm());
                    List<DownloadedAsset> newAssets = new ArrayList<>();
                    try {
                        JSONObject assetsObj = responseObj.getJSONObject(JSON_ASSETS);

                        JSONArray styles = assetsObj.getJSONArray(JSON_STYLES);
                        for (int i = 0; i < styles.length(); i++) {
                            // The cast assumes string elements; any other element throws
                            // ClassCastException and sends the step to the cleanup in the catch.
                            String style = (String) styles.get(i);
                            Asset asset = Asset.findAsset(getRealm(), style);
                            if (asset == null) {
                                // A random UUID name such as "<uuid>.css" keeps the new file
                                // separate from every file an existing Asset points to, even when
                                // two URLs end in the same file name.
                                String fileName = UUID.randomUUID().toString() + ".css";
                                // Files are downloaded one by one before any Realm transaction
                                // opens, so no write transaction is held during network reads. A
                                // failed download throws and stops the remaining downloads.
                                downloadFile(style, fileName);
                                newAssets.add(new DownloadedAsset(style, "style", fileName));
                            } else {
                                disusedIds.remove(asset.getId());
                            }
                        }
                        JSONArray scripts = assetsObj.getJSONArray(JSON_SRIPTS);
                        for (int i = 0; i < scripts.length(); i++) {
                            String script = (String) scripts.get(i);
                            Asset asset = Asset.findAsset(getRealm(), script);
                            if (asset == null) {
                                String fileName = UUID.randomUUID().toString() + ".js";
                                downloadFile(script, fileName);
                                // The type strings "style" and "script" are stored with the Asset
                                // rows and label which kind of file each row points to.
                                newAssets.add(new DownloadedAsset(script, "script", fileName));
                            } else {
                                disusedIds.remove(asset.getId());
                            }
                        }
                        // Realm records for the new files are written only after every download
                        // succeeded. If any step failed, no Asset row points to a partly fetched
                        // set.
                        getRealm().beginTransaction();
                        for (DownloadedAsset newAsset : newAssets) {
                            Asset.parseJsonResponseAndSaveToRealm(getRealm(), newAsset.url, newAsset.type, newAsset.fileName);
                        }
                        for (String disusedId : disusedIds) {
                            Asset asset = Asset.find(getRealm(), disusedId);
                            // Assets are only marked here; this method never deletes the old
                            // files. Removing them is left to whatever code handles marked assets.
                            asset.markForDelete();
                        }
                        getRealm().commitTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On any failure in the asset step, every file downloaded in this run is
                        // deleted from private storage. Files of assets already stored are
                        // untouched, because only newAssets is walked.
                        for (DownloadedAsset asset : newAssets) {
                            File file = asset.getFile(this);
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }
            }

            // The generic completion event is posted only after all Realm commits, so listeners
            // see every section of this run.
            BaseApplication.postOnMain(new SetupServiceResponse());
            BaseApplication.getInstance().getSharedPrefsData().updateNotificationOnesignal();
            // The partial timestamp is refreshed for every successful run, which is why
            // loadPartialIfNeeded finds a stored value after the first full load.
            BaseApplication.getInstance().getSharedPrefsData().setSetupPartialLoadTimestamp((new Date()).getTime(), this);
            if (!mPartialLoad) {
                // Only a full load moves this timestamp, so partial runs never postpone the daily
                // full load in loadIfNeeded.
                BaseApplication.getInstance().getSharedPrefsData().setSetupFullLoadTimestamp(new Date().getTime(), this);
            }
            // Clearing the app-wide request flag means loadIfNeeded again waits for
            // FULL_LOAD_INTERVAL before starting the next full load.
            BaseApplication.getInstance().getAppData().mSetupShouldBeLoaded = false;
            // Cleared last, after the preference updates, so a new forceLoad cannot start another
            // run before this one has finished its writes.
            setupIsLoading = false;
        }
    }

    @Override
    public SetupServiceResponse getResponseObject(Exception e) {
        // The exception argument is not passed on; the returned response is built with the
        // no-argument constructor.
        return new SetupServiceResponse();
    }

    @Override
    public void modifyResponseObject(SetupServiceResponse response) {
        // Clearing the flag lets forceLoad and forceLoadPartial start a new run. When this is
        // called depends on the base class.
        setupIsLoading = false;
    }

    /**
     * Copies the resource at url into the app's private files directory under fileName. Any
     * network or file error propagates to the caller.
     */
    private void downloadFile(String url, String fileName) throws IOException {
        URL u = new URL(url);
        // URL.getContent picks a content handler for the resource, and the result is cast to
        // InputStream; any other kind of content throws ClassCastException.
        InputStream is = (InputStream) u.getContent();
        try {
            // MODE_PRIVATE creates or replaces the named file in the files directory, the same
            // directory DownloadedAsset.getFile points to.
            FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                byte[] buffer = new byte[1024];
                int read;
                // Copies in chunks of up to 1024 bytes. read returns -1 only at end of stream, and
                // only the bytes actually read are written, so a short final chunk is not padded.
                while ((read = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                }
                fos.flush();
            } finally {
                // The nested finally blocks close the output stream first and then the input
                // stream, even when the copy throws.
                fos.close();
            }
        } finally {
            is.close();
        }
    }

    public static void loadIfNeeded(Context context) {
        Long loadTimestamp = BaseApplication.getInstance().getSharedPrefsData().getSetupFullLoadTimestamp(context);
        long currentTimestamp = (new Date()).getTime();
        // Starts a full load if the app flag asks for one, if no full load has ever been stamped,
        // or if at least 86,400,000 ms have passed. Example: stamped at t and checked at t +
        // 90,000,000, the difference is larger than one day, so forceLoad runs.
        if (BaseApplication.getInstance().getAppData().mSetupShouldBeLoaded || loadTimestamp == null || (currentTimestamp - loadTimestamp) >= FULL_LOAD_INTERVAL) {
            forceLoad(context);
        }
    }

    public static void forceLoad(Context context) {
        // Returns without starting anything while a previous start is still flagged, so repeated
        // calls during a run start one service.
        if (!setupIsLoading) {
            try {
                Intent i = new Intent(context, SetupService.class);
                context.startService(i);
                // The flag is set only after startService returned. If starting throws, the
                // exception is swallowed and the flag stays false, so a later call can try again.
                setupIsLoading = true;
            } catch (Exception e) {

            }
        }
    }

    public static void loadPartialIfNeeded(Context context) {
        Long loadTimestamp = BaseApplication.getInstance().getSharedPrefsData().getSetupPartialLoadTimestamp(context);
        long currentTimestamp = (new Date()).getTime();
        // A missing timestamp means no run has finished yet, and no partial load starts then;
        // loadIfNeeded is what starts the first load. Stamped at t and checked at t + 600,000, the
        // partial load runs.
        if (loadTimestamp != null && (currentTimestamp - loadTimestamp) >= PARTIAL_LOAD_INTERVAL) {
            forceLoadPartial(context);
        }
    }

    public static void forceLoadPartial(Context context) {
        if (!setupIsLoading) {
            try {
                Intent i = new Intent(context, SetupService.class);
                // The extra makes initParams set mPartialLoad, which skips assets and the
                // full-load timestamp in handleLoad.
                i.putExtra(PARAM_PARTIAL_LOAD, true);
                context.startService(i);
                // Shares the same flag as forceLoad, so a partial request is also ignored while a
                // full load is pending, and the reverse.
                setupIsLoading = true;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Posted on the main thread at the end of a successful handleLoad. It is also the type the
     * base class gets from getResponseObject. It is an inner class, so creating it needs a
     * SetupService instance.
     */
    public class SetupServiceResponse extends BaseResponse {
        public SetupServiceResponse(Exception e) {
            super(e);
        }

        public SetupServiceResponse() {
        }
    }

    /**
     * Holds one freshly downloaded file until the Realm records are written, and lets the failure
     * path find the file again to delete it.
     */
    private static class DownloadedAsset {
        String url;

        String type;

        String fileName;

        public DownloadedAsset(String url, String type, String fileName) {
            super();
            this.url = url;
            this.type = type;
            this.fileName = fileName;
        }

        public File getFile(Context context) {
            // Builds the same path openFileOutput wrote to, the files directory plus the random
            // file name, so the cleanup in handleLoad deletes exactly the downloaded file.
            return new File(context.getFilesDir().getAbsolutePath() + "/" + fileName);
        }
    }

    /**
     * Category settings kept in shared preferences by handleLoad; the getters add fallback
     * behaviour when lists are missing.
     */
    public static class SetupData {

        public List<String> excludablesCategories;

        public List<String> notifyCategories;

        public List<String> getExcludablesCategories() {
            // A null or empty list gives a new one-element list holding "13". The stored field
            // stays unchanged, and changes to the returned list are not kept.
            if (excludablesCategories == null || excludablesCategories.isEmpty()) {
                List<String> excludablesCategories = new ArrayList<>();
                excludablesCategories.add("13");
                return excludablesCategories;
            }
            return excludablesCategories;
        }

        public List<String> getNotifyCategories() {
            // Without stored notify settings the result is an empty list, and no Realm instance is
            // opened.
            if (notifyCategories == null) {
                return new ArrayList<>();
            }
            // The result lists notify ids in menu order first, then the rest. Example: notify
            // ["5", "9"] with category menu object ids "9" then "7" gives ["9", "5"]: "9" from the
            // menu pass, "5" appended after.
            List<String> categoriesList = new ArrayList<>();
            // Opens the default Realm for the menu query and closes it after the loop, so this
            // getter can run on a thread with no open Realm instance.
            Realm realm = Realm.getDefaultInstance();
            for (MpmMenu menu : MpmMenu.getAll(realm)) {
                if (menu.isCategory()) {
                    // Only category menu items with a non-empty object id can match, so a category
                    // without an id never takes a place in the menu-ordered part.
                    if (!TextUtils.isEmpty(menu.getObjectId())) {
                        if (notifyCategories.contains(menu.getObjectId())) {
                            categoriesList.add(menu.getObjectId());
                        }
                    }
                }
            }
            realm.close();
            for (String notifyId : notifyCategories) {
                // The contains check keeps ids already added by the menu pass from being added
                // again.
                if (!categoriesList.contains(notifyId)) {
                    categoriesList.add(notifyId);
                }
            }
            return categoriesList;
        }
    }

    /**
     * Posted on the main thread once the menu transaction has committed, before the other sections
     * are stored, so listeners can refresh the menu without waiting for the whole setup.
     */
    public class SetupMenuLoaded {
    }
}
