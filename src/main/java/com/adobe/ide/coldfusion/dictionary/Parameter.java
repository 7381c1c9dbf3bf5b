package com.adobe.ide.coldfusion.dictionary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An attribute of a tag, a parameter of a function or a CSS property, with its allowed values.
 * Equality is identity, since a tag can list two attributes with the same name. Sorting is by
 * name, ignoring case.
 */
public class Parameter implements Comparable<Parameter>
{
	private String name;
	/**
	 * The one-argument constructor keeps this default too, so the type is "any" until a dictionary
	 * gives one.
	 */
	private String type = "any";
	private boolean required;
	private String defaultValue;
	private String category;
	private boolean deprecated;
	private boolean switchattribute;
	private String help;
	private boolean variable;
	private boolean skipForObject;
	private Set<Value> values = new LinkedHashSet<>();
	private ArrayList<Trigger> triggers = new ArrayList<>();
	/**
	 * Created on the first combination without a switch value; until then it stays null.
	 */
	private Collection<AttributeCombination> attributeCombinations;
	/**
	 * Keyed by the lower-cased value of the switch attribute.
	 */
	private Map<String, AttributeCombination> switchCombinations = new HashMap<>();
	private Map<String, String> switchTypes = new HashMap<>();

	public Parameter(String name)
	{
		this.name = name;
	}

	/**
	 * A null type becomes "any", so getType never returns null.
	 */
	public Parameter(String name, String type, boolean required, String defaultValue, String category,
			boolean deprecated, boolean switchattribute)
	{
		this.name = name;
		if (type != null)
			this.type = type;
		this.required = required;
		this.defaultValue = defaultValue;
		this.category = category;
		this.deprecated = deprecated;
		this.switchattribute = switchattribute;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public String getHelp()
	{
		return help;
	}

	public void setHelp(String help)
	{
		this.help = help;
	}

	public boolean isRequired()
	{
		return required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public String getCategory()
	{
		return category;
	}

	public boolean isDeprecated()
	{
		return deprecated;
	}

	public boolean isSwitchattribute()
	{
		return switchattribute;
	}

	/**
	 * True when the attribute's value names a variable that the tag creates.
	 */
	public boolean isVariable()
	{
		return variable;
	}

	void setVariable(boolean variable)
	{
		this.variable = variable;
	}

	/**
	 * True when the member-function form of the function leaves this parameter out.
	 */
	public boolean isSkipForObject()
	{
		return skipForObject;
	}

	void setSkipForObject(boolean skipForObject)
	{
		this.skipForObject = skipForObject;
	}

	/**
	 * The allowed values in dictionary order; empty when any value goes.
	 */
	public Set<Value> getValues()
	{
		return values;
	}

	public List<String> getValuesAsString()
	{
		List<String> result = new ArrayList<>();
		for (Value value : values)
			result.add(value.getValue());
		return result;
	}

	void addValue(Value value)
	{
		values.add(value);
	}

	public ArrayList<Trigger> getTriggers()
	{
		return triggers;
	}

	void addTrigger(Trigger trigger)
	{
		triggers.add(trigger);
	}

	/**
	 * The combinations that apply whenever this attribute is entered; null when there are none.
	 */
	public Collection<AttributeCombination> getAttributeCombinations()
	{
		return attributeCombinations;
	}

	/**
	 * A combination with a switch value applies when this switch attribute holds that value; one
	 * without applies whenever this attribute is entered.
	 */
	void addAttributeCombination(AttributeCombination combination)
	{
		// The combination records which attribute owns it before it is filed.
		combination.setAttributeName(name);
		if (combination.getSwitchValue() != null)
		{
			// A later combination for the same value, in any case, replaces the earlier one.
			switchCombinations.put(combination.getSwitchValue().toLowerCase(), combination);
			return;
		}
		// Switch combinations never land here, so this stays null for a tag whose combinations all
		// carry values.
		if (attributeCombinations == null)
			attributeCombinations = new ArrayList<>();
		attributeCombinations.add(combination);
	}

	public AttributeCombination getCombinationForSwitchValue(String switchValue)
	{
		if (switchValue == null)
			return null;
		// Lower-casing matches the keys that addAttributeCombination stores, so the lookup ignores
		// case.
		return switchCombinations.get(switchValue.toLowerCase());
	}

	/**
	 * True when the type of this attribute depends on the value of the tag's switch attribute.
	 */
	public boolean hasTypesForSwitchValues()
	{
		return !switchTypes.isEmpty();
	}

	public String getTypeForSwitchValue(String switchValue)
	{
		if (switchValue == null)
			return null;
		return switchTypes.get(switchValue.toLowerCase());
	}

	void addTypeForSwitchValue(String switchValue, String type)
	{
		// A later type for the same value, in any case, replaces the earlier one.
		switchTypes.put(switchValue.toLowerCase(), type);
	}

	@Override
	public int compareTo(Parameter o)
	{
		// Names that are equal ignoring case compare as 0 while the objects stay unequal, so a
		// sorted set keeps only one of them.
		return name.compareToIgnoreCase(o.getName());
	}

	@Override
	public String toString()
	{
		return name;
	}
}
