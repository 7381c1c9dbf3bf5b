/*
 * Checks the dictionary lookups that code assist and hover use, in the JVM of the started server.
 * Before any test, one valid and one broken user dictionary are written to dictionary/custom under
 * the storage folder, and the reload command is run. The tests then query tags, attributes,
 * attribute values, switch attributes, data-type member functions and built-in functions, and
 * check that only the valid user dictionary was taken. All lookups are static, so they see
 * whatever state the server's start and that reload left.
 */
package com.adobe.editor.cfml.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.coldfusion.ls.TestServer;
import com.adobe.ide.coldfusion.dictionary.AttributeCombination;
import com.adobe.ide.coldfusion.dictionary.DictionaryManager;
import com.adobe.ide.coldfusion.dictionary.Function;
import com.adobe.ide.coldfusion.dictionary.Parameter;
import com.adobe.ide.coldfusion.dictionary.Tag;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The dictionaries of a started server: the configuration loaded when the server was built, the
 * version of the client's profile, and user dictionaries of the storage folder read again by the
 * dictionary reload command; then the lookups of code assist and hover.
 */
class CFMLDictionaryManagerTest
{
    /**
     * Runs once for the class, before any test; TestServer.get starts the server if no earlier
     * class has done so.
     */
    @BeforeAll
    static void reloadWithUserDictionaries() throws Exception
    {
        TestServer server = TestServer.get();
        Path custom = Files.createDirectories(server.storage.resolve("dictionary").resolve("custom"));
        // A user tag cf_widget with one required numeric parameter, size.
        Files.writeString(custom.resolve("MyTags.xml"), "<dictionary><tags><tag name=\"cf_widget\"><help>Widget</help>"
                + "<parameter name=\"size\" type=\"numeric\" required=\"true\"/></tag></tags></dictionary>");
        // Unclosed XML. userDictionaryInStorageAddsTag expects only MyTags, so the reload must
        // skip this file without stopping.
        Files.writeString(custom.resolve("Broken.xml"), "<dictionary><tags>");
        server.command("coldfusion.dictionary.reload");
    }

    /**
     * Tags give their name and anything else its toString, so results compare with plain lists of
     * strings.
     */
    private static List<String> names(List<?> items)
    {
        List<String> result = new ArrayList<>();
        for (Object item : items)
            result.add(item instanceof Tag ? ((Tag) item).getName() : item.toString());
        return result;
    }

    @Test
    void configuredVersionLoads()
    {
        assertEquals("ColdFusion2021", CFMLDictionaryManager.getVersion());
        // Over 50 tags for the prefix cf shows that a full built-in set was loaded, not only the
        // user tag.
        assertTrue(CFMLDictionaryManager.getBuiltInTags("cf").size() > 50);
        assertNotNull(CFMLDictionaryManager.getDictionary("Centaur", null).getBuiltInTag("cfif"));
    }

    @Test
    void tagIsFoundWhateverItsCaseWithAttributesAndValues()
    {
        // Found from mixed case, and reported in lower case.
        Tag tag = CFMLDictionaryManager.getBuiltInTag("CfQuery");
        assertEquals("cfquery", tag.getName());
        assertTrue(tag.isEndTagRequired());
        List<String> attributes = names(CFMLDictionaryManager.getTagAttributes("CFQUERY", ""));
        assertTrue(attributes.containsAll(List.of("name", "datasource", "dbtype", "attributecollection")));
        // The prefix D matches regardless of case and gives exactly these three attributes, in
        // this order.
        assertEquals(List.of("datasource", "dbtype", "debug"), names(CFMLDictionaryManager.getTagAttributes("cfquery", "D")));
        // An empty prefix gives every listed value of dbtype.
        assertEquals(List.of("query", "hql"), names(CFMLDictionaryManager.getTagAttributeValues("cfquery", "dbtype", "")));
        assertTrue(CFMLDictionaryManager.isQueryAttributeType("cfquery", "name"));
        // An unknown tag gives false rather than an exception.
        assertFalse(CFMLDictionaryManager.tagHasAttributes("cfnotatag"));
    }

    @Test
    void switchValueSelectsAttributeCombination()
    {
        // The switch attribute's value chooses which attribute combination applies. READ in upper
        // case finds the read combination, whose required attributes are file and variable; an
        // unknown value gives null.
        Parameter action = CFMLDictionaryManager.getBuiltInTag("cffile").getSwitchAttribute();
        assertEquals("action", action.getName());
        AttributeCombination read = action.getCombinationForSwitchValue("READ");
        assertEquals(List.of("file", "variable"), read.getRequired());
        assertNull(action.getCombinationForSwitchValue("bogus"));
    }

    @Test
    void arrayAppendIsFoundByItsMemberAlias()
    {
        // The prefix ap on the Array type finds only arrayAppend, whose member name append begins
        // with it; the returned collection is copied into a list for names.
        List<String> functions = names(new ArrayList<>(CFMLDictionaryManager.getDataTypeFunctions("Array", "ap")));
        assertEquals(List.of("arrayAppend"), functions);
        Function len = CFMLDictionaryManager.getDefaultDictionary().getBuiltInFunction("LEN");
        // LEN in upper case finds the function, and its single parameter prints as [string].
        assertEquals("[string]", len.getParameters().toString());
        assertTrue(CFMLDictionaryManager.getDefaultDictionary().getBuiltInFunction("createObject").isHasTriggerParameter());
    }

    @Test
    void userDictionaryInStorageAddsTag()
    {
        // The names hold MyTags only, taken from the file name without .xml; Broken is absent.
        assertEquals(java.util.Set.of("MyTags"), DictionaryManager.getUserDefinedDictionaryNames());
        // The user tag is found among the built-in tags by its prefix.
        assertEquals(List.of("cf_widget"), names(CFMLDictionaryManager.getBuiltInTags("cf_w")));
        assertEquals(List.of("size"), names(CFMLDictionaryManager.getTagAttributes("cf_widget", "")));
    }
}
