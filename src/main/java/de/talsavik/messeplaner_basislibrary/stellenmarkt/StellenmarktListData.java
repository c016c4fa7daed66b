package de.talsavik.messeplaner_basislibrary.stellenmarkt;

/**
 * Eine Rubrik des Stellenmarkts. Ohne URL hat sie Unterrubriken, mit URL führt sie zur Jobliste.
 */
public class StellenmarktListData {

    private final String id;
    private final String name;
    private final String url;

    public StellenmarktListData(final String id, final String name, final String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    /**
       * Gibt die ID der Rubrik zurueck.
       *
       * @return ID der Rubrik.
       */
    public String getID() {
        return id;
    }

    /**
       * Gibt den Namen der Rubrik zurueck.
       *
       * @return Name der Rubrik.
       */
    public String getName() {
        return name;
    }

    /**
       * Gibt die URL der Jobliste zurueck, leer fuer eine Rubrik mit Unterrubriken.
       *
       * @return URL der Jobliste.
       */
    public String getUrl() {
        return url;
    }
}
