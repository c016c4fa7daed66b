/*
 * Declares a public class in this package that has no members.
 */
package de.talsavik.messeplaner_basislibrary.hallenplaene.geojson;

public class GeoJsonActivity2 {

}
