// Stand-in for Restlet (org.restlet.service.MetadataService): the application's default character set.
package org.restlet.service;

import org.restlet.data.CharacterSet;

public class MetadataService {

    private CharacterSet defaultCharacterSet = CharacterSet.UTF_8;

    public CharacterSet getDefaultCharacterSet() {
        return defaultCharacterSet;
    }

    public void setDefaultCharacterSet(CharacterSet characterSet) {
        this.defaultCharacterSet = characterSet;
    }
}
