// Build helper: merges the libraries' AndroidManifest.xml files into the app's manifest, so that
// Robolectric sees the libraries' providers, services, receivers and meta-data.
// It also lists the libraries' packages, which aapt gets as --extra-packages.
// Usage: java tools/MergeManifests.java <app manifest> <out folder> <library manifest>...
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.HashSet;
import java.util.Set;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each library manifest after the first two arguments is read in turn: its application children go
 * under the app's application element, and its uses-permission elements go under the root, through
 * add; add skips a component already present by tag and android:name but merges its new children
 * into the existing one, and clean removes tools attributes and fills in ${applicationId} on every
 * copy.
 */
public class MergeManifests {
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    static final String TOOLS = "http://schemas.android.com/tools";

    public static void main(String[] args) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so that getAttributeNS(ANDROID, "name") finds android:name
        // and clean can recognise tools attributes by their namespace URI.
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document app = builder.parse(new File(args[0]));
        Element root = app.getDocumentElement();
        String pkg = root.getAttribute("package");
        // The first application element of the app manifest receives every library component, so
        // the app manifest must contain one.
        Element application = (Element) root.getElementsByTagName("application").item(0);
        // Keys have the form "tag:android:name", for example "activity:.MainActivity", and are
        // seeded from the app manifest so that its own components are not added again.
        Set<String> names = new HashSet<>();
        collectNames(root, names);
        // Insertion order is kept and repeats are dropped, so each package is listed once, in the
        // order the library manifests are given.
        Set<String> packages = new LinkedHashSet<>();
        // args[0] is the app manifest and args[1] the output folder, so library manifests start at
        // index 2.
        for (int i = 2; i < args.length; i++) {
            Element lib = builder.parse(new File(args[i])).getDocumentElement();
            // A library that declares the app's own package is left out of the package list.
            if (!lib.getAttribute("package").equals(pkg)) packages.add(lib.getAttribute("package"));
            for (Node child = lib.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (!(child instanceof Element)) continue;
                Element element = (Element) child;
                if (element.getTagName().equals("application")) {
                    for (Node c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
                        if (c instanceof Element) add(app, application, (Element) c, names, pkg);
                    }
                } else if (element.getTagName().startsWith("uses-permission")) {
                    add(app, root, element, names, pkg);
                }
            }
        }
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(app), new StreamResult(new File(args[1], "AndroidManifest.xml")));
        // Packages are joined with colons, for example "a.b:c.d"; with no libraries the file is
        // empty.
        Files.write(new File(args[1], "extra-packages.txt").toPath(), String.join(":", packages).getBytes("UTF-8"));
    }

    /**
     * getElementsByTagName("*") returns every descendant, so only direct children of parent, or
     * children of an application element, are kept.
     */
    static void collectNames(Element parent, Set<String> names) {
        NodeList all = parent.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (e.getParentNode() == parent || e.getParentNode().getNodeName().equals("application")) {
                // An element without android:name gets an empty name, so all such elements with
                // the same tag share one key and only the first counts as new.
                names.add(e.getTagName() + ":" + e.getAttributeNS(ANDROID, "name"));
            }
        }
    }

    static void add(Document app, Element parent, Element element, Set<String> names, String pkg) {
        // The placeholder is replaced before the key is built, so "${applicationId}.provider" with
        // package com.x becomes "com.x.provider" and matches an entry already resolved.
        String name = element.getAttributeNS(ANDROID, "name").replace("${applicationId}", pkg);
        String key = element.getTagName() + ":" + name;
        // The deep import makes the element appendable to the app document, and clean runs before
        // either branch, so merged children are cleaned as well.
        Element copy = (Element) app.importNode(element, true);
        clean(copy, pkg);
        if (names.add(key)) {
            parent.appendChild(copy);
            return;
        }
        // the same component in several libraries (Firebase's ComponentDiscoveryService): its
        // meta-data are joined
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && ((Element) c).getTagName().equals(element.getTagName())
                    && ((Element) c).getAttributeNS(ANDROID, "name").equals(name)) {
                Set<String> children = new HashSet<>();
                collectNames((Element) c, children);
                // Each child is cloned rather than moved, because appending n itself would take it
                // out of copy and break this sibling walk.
                for (Node n = copy.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element && children.add(((Element) n).getTagName() + ":" + ((Element) n).getAttributeNS(ANDROID, "name"))) {
                        c.appendChild(n.cloneNode(true));
                    }
                }
            }
        }
    }

    static void clean(Element element, String pkg) {
        NamedNodeMap attributes = element.getAttributes();
        // The loop runs backwards because removing an attribute shifts the later indices of the
        // live attribute map.
        for (int i = attributes.getLength() - 1; i >= 0; i--) {
            Node attribute = attributes.item(i);
            if (TOOLS.equals(attribute.getNamespaceURI())) {
                element.removeAttributeNode((org.w3c.dom.Attr) attribute);
            } else {
                // Every other attribute value, such as android:authorities, has ${applicationId}
                // replaced by the app package.
                attribute.setNodeValue(attribute.getNodeValue().replace("${applicationId}", pkg));
            }
        }
        // The recursion cleans the whole subtree, including meta-data and intent-filter children.
        for (Node c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) clean((Element) c, pkg);
        }
    }
}
