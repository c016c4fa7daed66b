package de.talsavik.messeplaner_basislibrary.stellenmarkt;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Liest die Rubrikenstruktur des Stellenmarkts. Jede Rubrik ist ein Tag "element" mit dem
 * Attribut "id", den Kindern "name" und "url" und, falls sie Unterrubriken hat, einem Tag
 * "children", in dem deren "element"-Tags stehen:
 * <pre>
 * &lt;!DOCTYPE rubriken [&lt;!ATTLIST element id ID #REQUIRED&gt;]&gt;
 * &lt;rubriken&gt;
 *   &lt;element id="r1"&gt;&lt;name&gt;Gartenbau&lt;/name&gt;&lt;url/&gt;
 *     &lt;children&gt;
 *       &lt;element id="r11"&gt;&lt;name&gt;Baumschule&lt;/name&gt;&lt;url&gt;https://...&lt;/url&gt;&lt;/element&gt;
 *     &lt;/children&gt;
 *   &lt;/element&gt;
 * &lt;/rubriken&gt;
 * </pre>
 * Die Rubrik wird ueber Document.getElementById gefunden, daher muss das Dokument "id" als ID
 * deklarieren.
 */
public final class StellenmarktRssReader {

    private static final String TAG_ELEMENT = "element";
    private static final String TAG_CHILDREN = "children";
    private static final String ATTRIBUTE_ID = "id";

    private StellenmarktRssReader() {
    }

    /**
     * Prueft, ob der Knoten eine Rubrik ist. Text- und Kommentarknoten zwischen den Tags zaehlen
     * nicht.
     *
     * @return true fuer ein "element"-Tag.
     */
    public static boolean isElementTag(final Node node) {
        return Node.ELEMENT_NODE == node.getNodeType() && TAG_ELEMENT.equals(node.getNodeName());
    }

    /**
     * Gibt die ID einer Rubrik zurueck.
     *
     * @return Wert des Attributs "id", leer wenn es fehlt.
     */
    public static String getIdFromElementTag(final Node node) {
        return ((Element) node).getAttribute(ATTRIBUTE_ID);
    }

    /**
     * Sucht unter den Kindern einer Rubrik das Tag mit ihren Unterrubriken.
     *
     * @return das "children"-Tag, oder null fuer eine Rubrik ohne Unterrubriken.
     */
    public static Node getChildrenTagAsNode(final NodeList nodes) {
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (Node.ELEMENT_NODE == node.getNodeType() && TAG_CHILDREN.equals(node.getNodeName())) {
                return node;
            }
        }
        return null;
    }
}
