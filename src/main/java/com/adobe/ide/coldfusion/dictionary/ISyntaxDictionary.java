package com.adobe.ide.coldfusion.dictionary;

import java.util.Set;

/**
 * ISyntaxDictionary describes a dictionary interface that is used for code completion in the Adobe IDE environment.<br/>
 * <strong>Naming Convention</strong>
 * <p>
 * These are standard names that must be followed by any ISyntaxDictionary
 * implementation. They are used by the IDE to provide dynamic drop down menus
 * for code hinting scenarios.
 * 
 * <pre>
 * 1) Dynamic Elements
 * Elements are defined as dynamic when code hinting should be presented but also the ability to regenerate user 
 * 	defined structures dynamically (custom tags and includes).
 * Structure: &quot;proxy@&quot; + {the element type as specified in the Dictionary implementation}
 * elements: &quot;Proxy@Element&quot;
 * 
 * 
 * 2) Dynamic Attributes
 * Attributes are defines as dynamic when code hinting should be presented but also the ability to regenerate user 
 * 	defined structures dynamically (custom tags and includes).
 * Structure: &quot;proxy@&quot; + {the element type as specified in the Dictionary implementation}+&quot;@&quot;+{the attribute type as specified in the Dictionary implementation}
 * elements: &quot;proxy@Page@Attribute&quot;
 * 
 * 
 * 3) Static Attributes
 * Attributes are defined as static whenever the Dictionary must return the set of code hinting strings.
 * Structure: &quot;static@&quot; + {the element type as specified in the Dictionary implementation}+&quot;@&quot;+{the attribute type as specified in the Dictionary implementation}
 * elements: &quot;active@script@lang&quot;
 * </pre>
 * 
 * </p>
 * 
 *
 */
public interface ISyntaxDictionary {

	/**
	 * Retrieve all the elements that have the passed in filter string at the
	 * beginning.
	 * 
	 * This method is optimized to return a smaller list of elements that start
	 * with the passed in text. If text is empty then all available elements are
	 * returned.
	 * 
	 */
	public Set getFilteredElements(String text);

	/**
	 * Retrieve all the attributes that have the passed in element text.
	 * 
	 * @param text
	 *            The HTML element that is matched in the dictionary.
	 * @param prefix
	 *            Pass in true if the code hints must be prefixed with element +
	 *            "_"
	 * @return
	 */
	public Set getElementAttributes(String text, boolean prefix);

	/**
	 * Retrieve all the element attributes for the specific element and where
	 * the value of each key starts with the passed in filter text. If no filter
	 * text is supplied then all the available attributes are returned.
	 * 
	 * @param element
	 *            Element in function context.
	 * @param filterText
	 *            Attribute text used for filtering the result.
	 * @return
	 */
	public Set getFilteredAttributes(String element, String filterText);

	/**
	 * Retrieve all the element attribute values for the specific element +
	 * attribute and where the value of each key starts with the passed in
	 * filter text. If no filter text is supplied then all the available
	 * attribute values are returned.
	 * 
	 * @param element
	 *            Element in function context.
	 * @param attribute
	 *            Attribute in function context.
	 * @param filterText
	 *            Attribute text used for filtering the result.
	 * @return
	 */
	public Set getFilteredAttributeValues(String element, String attribute, String filterText);

	/**
	 * Method to return all the values for variable scope (queuried in context
	 * of the user/page variables and in the context of the query name).
	 * 
	 * @param scope
	 *            Scope whose variables are returned for code hint
	 *            presentation.
	 * @return The Set of done agreed upon code hinting strings for a certain
	 *         element.
	 */
	public Set getFilteredScopeVars(String scope);

	/**
	 * A set of functions which operate on strings, arrays, and numerics. The
	 * Set of code hinting strings for each needs to be in the order as it
	 * should appear in the code hinting list box.
	 * 
	 * @return
	 */
	public Set getFunctions();

	/**
	 * A set of operators which operate on string, arrays and numerics. @return -
	 * The Set of code hinting strings for each needs to be in the order as it
	 * should appear in the code hinting list box.
	 * 
	 */
	public Set getOperators();

	/**
	 * Just return all the available elements as a set. No sorting or filtering
	 * is implied.
	 * 
	 * @return
	 */
	public Set getAllElements();

	/**
	 * Returns the description for the specific function including all params
	 * and so on.
	 * 
	 * The result has to be standardized HTML text in order for it to be
	 * presented in the UI. Preferably this should be returned in the HTML
	 * format.
	 * 
	 * @param function
	 *            without the parenthesis.
	 * @return
	 */
	public String getFunctionHelp(String function);

	/**
	 * Returns the Set of params for the specific function.
	 * 
	 * @param function
	 *            without the parenthesis.
	 * @return
	 */
	public Set getFunctionParams(String function);

	/**
	 * Returns the general description of the passed in function
	 * 
	 * @return
	 */
	public String getFunctionUsage(String function);
}
