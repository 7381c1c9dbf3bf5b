/*
 * Carries a project's name, path and dictionary version read from a JSON command argument. The
 * nested builder converts each JSON element it is given to a string and passes all three values to
 * the package-private constructor. The getters then expose them, and any value whose element was
 * absent stays null.
 */
package com.adobe.coldfusion.ls.workspace.commands;

import com.google.gson.JsonElement;

class CFLSTransferObject {

    private String name;
    private String path;
    private String dictionaryVersion;

    CFLSTransferObject (CFLSTransferObjectBuilder builder) {
        this.name = builder.name;
        this.path = builder.path;
        this.dictionaryVersion = builder.dictionaryVersion;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public String getDictionaryVersion() {
        return this.dictionaryVersion;
    }


    static class CFLSTransferObjectBuilder {

        private String name;
        private String path;
        private String dictionaryVersion;

        /**
         * A null element, which is what JsonObject.get returns for a missing key, leaves the field
         * null instead of failing. The same rule holds for path and dictionaryVersion.
         */
        public CFLSTransferObjectBuilder name(JsonElement name) {
            if (name != null) {
                this.name = name.getAsString();
            }
            return this;
        }

        public CFLSTransferObjectBuilder path(JsonElement path) {
            if (path != null) {
                this.path = path.getAsString();
            }
            return this;
        }

        public CFLSTransferObjectBuilder dictionaryVersion(JsonElement dictionaryVersion) {
            if (dictionaryVersion != null) {
                this.dictionaryVersion = dictionaryVersion.getAsString();
            }
            return this;
        }

        /**
         * Strings are immutable, so the built object keeps the values as they were at this call,
         * even if the builder's setters are called again afterwards.
         */
        public CFLSTransferObject build() {
            return new CFLSTransferObject(this);
        }
    }
}
