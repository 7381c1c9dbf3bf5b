package com.adobe.ide.coldfusion.dictionary;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A syntax dictionary read from one or more XML files: tags, functions, scopes, templates and
 * (for CSS) global attributes. Each load adds to what earlier loads read. Names are looked up
 * ignoring case, and the getters never return null for a collection.
 *
 * <pre>
 * &lt;dictionary&gt;
 *   &lt;tags&gt;&lt;tag name="cfquery" endtagrequired="true" allowedinscript="true" attributecollection="true"&gt;
 *     &lt;help&gt;...&lt;/help&gt;
 *     &lt;parameter name="dbtype" type="string" required="false" default="" category="" deprecated="false"
 *                switchattribute="false" variable="false" return="false" help="..."&gt;
 *       &lt;value value="query" help="..."/&gt;
 *       &lt;combination value="..." required="a,b" optional="c"/&gt;  (value only on a switch attribute)
 *       &lt;switchtype value="read" type="string"/&gt;
 *     &lt;/parameter&gt;&lt;/tag&gt;&lt;/tags&gt;
 *   &lt;functions&gt;&lt;function name="arrayAppend" returntype="boolean" alias="append" datatype="array"&gt;
 *     &lt;parameter name="array" type="array" required="true" skipforobject="false"&gt;
 *       &lt;trigger index="1" param="type" value="java"/&gt;&lt;/parameter&gt;&lt;/function&gt;&lt;/functions&gt;
 *   &lt;scopes&gt;&lt;scope name="cgi"&gt;&lt;var name="script_name" help="..."/&gt;&lt;/scope&gt;&lt;/scopes&gt;
 *   &lt;templates&gt;&lt;template name="for" description="..." id="..." context="cfscriptstatement"&gt;text&lt;/template&gt;&lt;/templates&gt;
 *   &lt;globalattributes&gt;&lt;parameter name="color"&gt;...&lt;/parameter&gt;&lt;/globalattributes&gt;
 * &lt;/dictionary&gt;
 * </pre>
 *
 * Booleans are true for "true" or "yes"; a missing attribute is false.
 */
public class SyntaxDictionary implements ISyntaxDictionary
{

	/**
	 * Keyed by lower-cased name. A later tag of the same name replaces the earlier one but keeps
	 * its first position.
	 */
	private final Map<String, Tag> tags = new LinkedHashMap<>();
	/**
	 * Every function in read order, overloads and repeats across loads included.
	 */
	private final ArrayList<Function> functions = new ArrayList<>();
	/**
	 * Lower-cased name to the first function read under it. Later overloads are reachable only
	 * through the functions list.
	 */
	private final Map<String, Function> functionsByName = new HashMap<>();
	private final Map<String, Collection<Function>> dataTypeFunctions = new HashMap<>();
	private final Map<String, CFScopeVariable> scopes = new LinkedHashMap<>();
	private final List<Template> templates = new ArrayList<>();
	private final Set<Parameter> globalAttributes = new LinkedHashSet<>();

	/**
	 * The location is a classpath resource, a file or a URL. A file that cannot be read is logged
	 * and skipped.
	 */
	public void loadDictionary(String location)
	{
		try
		{
			// The classpath is tried first, then the file system, then the text as a URL. A
			// malformed URL lands in the catch.
			URL url = SyntaxDictionary.class.getClassLoader().getResource(location);
			if (url == null)
			{
				File file = new File(location);
				url = file.exists() ? file.toURI().toURL() : new URL(location);
			}
			loadDictionary(url);
		}
		catch (Exception e)
		{
			// Logged rather than thrown, so the dictionary keeps whatever earlier loads read.
			CFLanguageServerGateway.logException("Error loading dictionary " + location, e);
		}
	}

	public void loadDictionary(URL url) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringComments(true);
		// Coalescing turns CDATA sections into text joined with adjacent text, so help and
		// template bodies read as one string.
		factory.setCoalescing(true);
		Element root;
		// The stream is closed once parsing ends, because the DOM tree no longer needs it.
		try (InputStream is = url.openStream())
		{
			root = factory.newDocumentBuilder().parse(is).getDocumentElement();
		}

		// Sections are read in this order: tags, functions, scopes, templates, global attributes.
		// Each may appear more than once, and element names match ignoring case.
		for (Element tagsElement : children(root, "tags"))
			for (Element e : children(tagsElement, "tag"))
				readTag(e);
		for (Element functionsElement : children(root, "functions"))
			for (Element e : children(functionsElement, "function"))
				readFunction(e);
		for (Element scopesElement : children(root, "scopes"))
			for (Element e : children(scopesElement, "scope"))
				readScope(e);
		for (Element templatesElement : children(root, "templates"))
			for (Element e : children(templatesElement, "template"))
				templates.add(new Template().setName(e.getAttribute(Template.NAME))
						.setDescription(e.getAttribute(Template.DESCRIPTION)).setId(e.getAttribute(Template.ID))
						.setContext(e.getAttribute(Template.CONTEXT)).setEnabled(e.getAttribute(Template.ENABLED))
						.setText(e.getTextContent().trim()));
		for (Element attributesElement : children(root, "globalattributes"))
			for (Element e : children(attributesElement, "parameter"))
				globalAttributes.add(readParameter(e));
	}

	private void readTag(Element e)
	{
		Tag tag = new Tag(e.getAttribute("name"));
		tag.setHelp(help(e));
		tag.endTagRequired = bool(e, "endtagrequired");
		tag.xmlStyle = bool(e, "xmlstyle");
		tag.allowedInScript = bool(e, "allowedinscript");
		tag.cfclientOnly = bool(e, "cfclientonly");
		tag.serversideOnly = bool(e, "serversideonly");
		tag.attributeCollection = bool(e, "attributecollection");
		for (Element p : children(e, "parameter"))
			tag.addParameter(readParameter(p), bool(p, "return"));
		tags.put(tag.getName().toLowerCase(), tag);
	}

	private void readFunction(Element e)
	{
		// A non-numeric creatorflags throws and stops the rest of this file, while entries already
		// read stay.
		int creatorFlags = e.hasAttribute("creatorflags") ? Integer.parseInt(e.getAttribute("creatorflags")) : 0;
		Function function = new Function(e.getAttribute("name"), attribute(e, "returntype"), creatorFlags);
		function.setHelp(help(e));
		function.cfclientOnly = bool(e, "cfclientonly");
		function.serversideOnly = bool(e, "serversideonly");
		String dataType = attribute(e, "datatype");
		// Only a function with a datatype attribute becomes a member function. A present but empty
		// datatype still counts.
		if (dataType != null)
		{
			dataType = dataType.toLowerCase();
			// A missing alias stays null, so getAlias falls back to the function's name.
			function.setMember(attribute(e, "alias"), dataType);
			dataTypeFunctions.computeIfAbsent(dataType, k -> new ArrayList<>()).add(function);
		}
		for (Element p : children(e, "parameter"))
			function.addParameter(readParameter(p));
		functions.add(function);
		// putIfAbsent keeps the first overload, across later loads too.
		functionsByName.putIfAbsent(function.getName().toLowerCase(), function);
	}

	/**
	 * Variable names are dotted paths below the scope, e.g. "coldfusion.productname" in server.
	 * A scope read again keeps its earlier variables.
	 */
	private void readScope(Element e)
	{
		String name = e.getAttribute("name");
		CFScopeVariable scope = scopes.computeIfAbsent(name.toLowerCase(), k -> new CFScopeVariable(name));
		// Help is set only when present, so reading the scope again without help keeps the earlier
		// text.
		if (help(e) != null)
			scope.setHelp(help(e));
		// The flags are overwritten on every read, so the last load decides them.
		scope.setCfclientOnly(bool(e, "cfclientonly"));
		scope.setServersideOnly(bool(e, "serversideonly"));
		for (Element v : children(e, "var"))
		{
			CFScopeVariable var = new CFScopeVariable(v.getAttribute("name"));
			if (help(v) != null)
				var.setHelp(help(v));
			scope.addScopeVariable(var);
		}
	}

	private Parameter readParameter(Element e)
	{
		Parameter param = new Parameter(e.getAttribute("name"), attribute(e, "type"), bool(e, "required"),
				attribute(e, "default"), attribute(e, "category"), bool(e, "deprecated"), bool(e, "switchattribute"));
		param.setHelp(help(e));
		param.setVariable(bool(e, "variable"));
		param.setSkipForObject(bool(e, "skipforobject"));
		for (Element v : children(e, "value"))
		{
			Value value = new Value(v.getAttribute("value"));
			value.setHelp(help(v));
			value.setDeprecated(bool(v, "deprecated"));
			param.addValue(value);
		}
		for (Element c : children(e, "combination"))
		{
			AttributeCombination combination = new AttributeCombination();
			// A missing value attribute gives null, which files the combination as one that
			// applies whenever the attribute is entered.
			combination.setSwitchValue(attribute(c, "value"));
			combination.setRequired(list(c, "required"));
			combination.setOptional(list(c, "optional"));
			param.addAttributeCombination(combination);
		}
		for (Element s : children(e, "switchtype"))
			param.addTypeForSwitchValue(s.getAttribute("value"), s.getAttribute("type"));
		for (Element t : children(e, "trigger"))
			param.addTrigger(new Trigger(Integer.parseInt(t.getAttribute("index")), t.getAttribute("param"),
					t.getAttribute("value")));
		return param;
	}

	private static List<Element> children(Element parent, String name)
	{
		List<Element> result = new ArrayList<>();
		// Only direct children are matched, so elements of the same name nested deeper are not
		// picked up.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && n.getNodeName().equalsIgnoreCase(name))
				result.add((Element) n);
		}
		return result;
	}

	/**
	 * Null for a missing attribute.
	 */
	private static String attribute(Element e, String name)
	{
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static boolean bool(Element e, String name)
	{
		String value = e.getAttribute(name);
		// getAttribute gives an empty string for a missing attribute, so the result is false.
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes");
	}

	private static Collection<String> list(Element e, String name)
	{
		String value = e.getAttribute(name).trim();
		// Example: " a , b ,c" gives [a, b, c]. A missing or blank attribute gives an empty list.
		// Both lists are mutable.
		return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split("\\s*,\\s*")));
	}

	/**
	 * The help attribute, else the text of a help child element, else null.
	 */
	private static String help(Element e)
	{
		if (e.hasAttribute("help"))
			return e.getAttribute("help");
		List<Element> help = children(e, "help");
		return help.isEmpty() ? null : help.get(0).getTextContent().trim();
	}

	public Tag getTag(String name)
	{
		return name == null ? null : tags.get(name.toLowerCase());
	}

	/**
	 * A copy: callers add to it.
	 */
	public Set<Tag> getAllTags()
	{
		return new LinkedHashSet<>(tags.values());
	}

	/**
	 * The first function of that name, when it is overloaded.
	 */
	public Function getFunction(String name)
	{
		return name == null ? null : functionsByName.get(name.toLowerCase());
	}

	public List<Function> getAllFunctions()
	{
		return new ArrayList<>(functions);
	}

	/**
	 * The member functions called by that name on some data type; null when there are none.
	 */
	public Collection<Function> getFunctionsByAlias(String alias)
	{
		List<Function> result = new ArrayList<>();
		for (Function function : functions)
		{
			// Only member functions match. A null alias never matches, because
			// equalsIgnoreCase(null) is false.
			if (function.getDataTypeName() != null && function.getAlias().equalsIgnoreCase(alias))
				result.add(function);
		}
		return result.isEmpty() ? null : result;
	}

	/**
	 * Member functions keyed by lower-cased data type ("array", "struct", "string", ...).
	 */
	public Map<String, Collection<Function>> getDataTypeFunctions()
	{
		// The live map, not a copy.
		return dataTypeFunctions;
	}

	/**
	 * The scopes as CFScopeVariable objects, each holding its variables.
	 */
	public Set getAllScopeVars()
	{
		return new LinkedHashSet<>(scopes.values());
	}

	public Collection<Template> getAllTemplates()
	{
		// The live list, so changes made through it show in the dictionary.
		return templates;
	}

	public Set<Parameter> getGlobalAttributes()
	{
		return globalAttributes;
	}

	/**
	 * The tag's attributes whose names start with the prefix, ignoring case, in dictionary order;
	 * a null or empty prefix gives all. Empty for an unknown tag.
	 */
	public Set<Parameter> getFilteredAttributes(String element, String filterText)
	{
		Set<Parameter> result = new LinkedHashSet<>();
		Tag tag = getTag(element);
		if (tag == null)
			return result;
		for (Parameter param : tag.getParameters())
		{
			if (startsWith(param.getName(), filterText))
				result.add(param);
		}
		return result;
	}

	/**
	 * The values of the tag's attribute that start with the prefix, ignoring case; null when the
	 * tag or attribute is unknown.
	 */
	public Set<Value> getFilteredAttributeValues(String element, String attribute, String filterText)
	{
		Tag tag = getTag(element);
		if (tag == null)
			return null;
		for (Parameter param : tag.getParameters())
		{
			if (!param.getName().equalsIgnoreCase(attribute))
				continue;
			Set<Value> result = new LinkedHashSet<>();
			for (Value value : param.getValues())
			{
				if (startsWith(value.getValue(), filterText))
					result.add(value);
			}
			return result;
		}
		return null;
	}

	private static boolean startsWith(String name, String prefix)
	{
		// A null prefix matches everything. An empty prefix does too, since every string starts
		// with it.
		return prefix == null || name.toLowerCase().startsWith(prefix.toLowerCase());
	}

	public Set getFilteredElements(String text)
	{
		Set<Tag> result = new LinkedHashSet<>();
		for (Tag tag : tags.values())
		{
			if (startsWith(tag.getName(), text))
				result.add(tag);
		}
		return result;
	}

	/**
	 * The attribute names of the tag, each written as tag + "_" + name when prefix is true.
	 */
	public Set getElementAttributes(String text, boolean prefix)
	{
		Set<String> result = new LinkedHashSet<>();
		for (Parameter param : getFilteredAttributes(text, null))
			result.add(prefix ? text + "_" + param.getName() : param.getName());
		return result;
	}

	public Set getFilteredScopeVars(String scope)
	{
		Set<ScopeVar> result = new LinkedHashSet<>();
		CFScopeVariable scopeVar = scope == null ? null : scopes.get(scope.toLowerCase());
		if (scopeVar != null && scopeVar.getScopeVariables() != null)
		{
			for (CFScopeVariable var : scopeVar.getScopeVariables().values())
			{
				ScopeVar v = new ScopeVar(var.getScopeName());
				v.setHelp(var.getHelp());
				result.add(v);
			}
		}
		return result;
	}

	public Set getFunctions()
	{
		return new LinkedHashSet<>(functions);
	}

	/**
	 * The dictionary files hold no operators.
	 */
	public Set getOperators()
	{
		return new LinkedHashSet<>();
	}

	public Set getAllElements()
	{
		return getAllTags();
	}

	public String getFunctionHelp(String function)
	{
		Function f = getFunction(function);
		return f == null ? null : f.getHelp();
	}

	public Set getFunctionParams(String function)
	{
		Function f = getFunction(function);
		// The function's own set, not a copy. An unknown function gets a fresh empty set.
		return f == null ? new LinkedHashSet<>() : f.getParameters();
	}

	/**
	 * The call form, e.g. "len(string)"; null for an unknown function.
	 */
	public String getFunctionUsage(String function)
	{
		Function f = getFunction(function);
		if (f == null)
			return null;
		List<String> names = new ArrayList<>();
		for (Parameter param : f.getParameters())
			names.add(param.getName());
		// Example: parameters array and value give "arrayAppend(array,value)", with no space after
		// the comma.
		return f.getName() + "(" + String.join(",", names) + ")";
	}
}
