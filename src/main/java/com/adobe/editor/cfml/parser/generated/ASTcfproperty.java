package com.adobe.editor.cfml.parser.generated;

import com.adobe.editor.cfml.parser.Utils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Stack;

public class ASTcfproperty extends ASTcftag 
{
	ArrayList<ASTcffunction> propertyFunctions = new ArrayList<ASTcffunction>();

  public ASTcfproperty(int id) 
  {
    super(id);
  }


  public ASTcfproperty(CFMLParser p, int id) 
  {
    super(p, id);
  }


   public String getTagName() 
   {
    return "cfproperty"; //$NON-NLS-1$
  }
   
   
   /**
    * Checks if the enclosing component of this property node is ORM enabled.
    * @return true if the enclosing component of this property node is ORM enabled.
    */
   public boolean isORMProperty(){
	   // Only a direct cfcomponent parent counts; the script-syntax component node does not.
	   SimpleNode parentNode = getParentNode();
	   if (parentNode != null && parentNode instanceof ASTcfcomponent) {
		   ASTcfcomponent compNode = (ASTcfcomponent) parentNode;
		   return compNode.isORMCFC();
	   }
	   return false;
   }
   
  /**
   * @return true if there is no setter attr, otherwise its boolean value
   */
   public boolean isGenerateSetter(){
	   // A missing attribute means the setter is generated.
	   String value = getAttributeValue("setter"); //$NON-NLS-1$
	   if (value == null)
		   return true;
	   return Utils.getCFMLBooleanValue(value);
   }

  /**
   * @return true if there is no getter attr, otherwise its boolean value
   */
   public boolean isGenerateGetter(){
	   String value = getAttributeValue("getter"); //$NON-NLS-1$
	   if (value == null)
		   return true;
	   return Utils.getCFMLBooleanValue(value);
   }
   
   private boolean isCFCPersistent = false;
   private boolean isCFCAccessors = false;

   /**
    * Check if current context for property just inside cfcomp and check for properties
    */
   void setAttrList(ASTexprlist e) 
   {
   	super.setAttrList(e);
   	// check for attrs only if CF9 use is allowed
   	if (!Utils.isCF9())
   		return;
   	getCFCProperties();
   	processGettersSetters();
   	if (isCFCPersistent)
   		processORMAttributes();
  }

   
  //create necessary UDFs for ORM depending on the cfproperty
  private void processORMAttributes() {
	// fieldType="many-to-one" / "one-to-one" - has<name>
	// fieldType="one-to-many" / "many-to-many" - has<name>, add<singularName>, remove<singularName>

	  String name = getAttributeValue("name");  //$NON-NLS-1$
	  
	  // Without a name no relationship methods can be named.
	  if (name == null) return;
	  
	  
	  // singularName overrides name for the generated names, for example "hasOrder" instead of
	  // "hasOrders".
	  String singularName = getAttributeValue("singularName"); //$NON-NLS-1$
	  if (singularName != null)
		  name = singularName;
	  
	  String fieldType = getAttributeValue("fieldtype"); //$NON-NLS-1$
	  if (fieldType == null)
		  return;
	  String cfcName = getAttributeValue("cfc"); //$NON-NLS-1$
	  if (cfcName == null)
		  cfcName = "entity"; //$NON-NLS-1$
	  boolean createAddRemoveMethods = false;
	  boolean createHasMethod1 = false;
	  boolean createHasMethod2 = false;
	  
	  // Collection relationships get add/remove plus has; single relationships get only has. An
	  // unknown fieldtype generates nothing.
	  if (fieldType.equalsIgnoreCase("one-to-many") || fieldType.equalsIgnoreCase("many-to-many")) { //$NON-NLS-1$ //$NON-NLS-2$
		  createHasMethod2 = true;
		  createHasMethod1 = true;
		  createAddRemoveMethods = true;
	  }
	  else if (fieldType.equalsIgnoreCase("one-to-one") || fieldType.equalsIgnoreCase("many-to-one")) //$NON-NLS-1$ //$NON-NLS-2$
		  createHasMethod1 = true;
	  
	  if (createAddRemoveMethods)
		  createAddRemoveMethods(name, cfcName);
	  
	  if (createHasMethod1)
		  createHasRelationshipMethod1(name);
  }
  

  private void createHasRelationshipMethod1(String propertyName) {
	  createUDF("has"+makeFirstCharUpper(propertyName)); //$NON-NLS-1$
  }

  /**
   * Not called from the shown code.
   */
  private void createHasRelationshipMethod2(String propertyName, String cfcName) {
	  boolean isStructType = false;
	  String type = getAttributeValue("type"); //$NON-NLS-1$
	  if (type != null && type.equalsIgnoreCase("struct")) //$NON-NLS-1$
		  isStructType = true;

	  ASTcffunction funcNode = createUDF("has"+makeFirstCharUpper(propertyName)); //$NON-NLS-1$
	  ASTparameterDefinition paramDef = new ASTparameterDefinition(JJTPARAMETERDEFINITION);
	  funcNode.parameterDefinition = paramDef;
	  paramDef.functionDef = funcNode;

	  // create cfargument for each key and value
	  
	  ArrayList<ASTcfargument> args = new ArrayList<ASTcfargument>();
	  ASTcfargument arg1 = null;
	  if (!isStructType) {
		  createArgument(cfcName, "", paramDef); //$NON-NLS-1$
		  args.add(arg1);
	  } else {
		  arg1 = createArgument("key", "", paramDef); //$NON-NLS-1$ //$NON-NLS-2$
		  args.add(arg1);
	  }
	  children = new SimpleNode[args.size()];
	  for (int i=0; i< args.size(); i++) {
		  children[i] = args.get(i);
	  }
	  paramDef.children = children;
  }
  
  
  private void createAddRemoveMethods(String propertyName, String cfcName) {
	  boolean isStructType = false;
	  String type = getAttributeValue("type"); //$NON-NLS-1$
	  if (type != null && type.equalsIgnoreCase("struct")) //$NON-NLS-1$
		  isStructType = true;
	  
	  // add
	  ASTcffunction funcNode = createUDF("add"+makeFirstCharUpper(propertyName)); //$NON-NLS-1$
	  ASTparameterDefinition paramDef = new ASTparameterDefinition(JJTPARAMETERDEFINITION);
	  funcNode.parameterDefinition = paramDef;
	  paramDef.functionDef = funcNode;
	  
	  ArrayList<ASTcfargument> args = new ArrayList<ASTcfargument>();
	  ASTcfargument arg1 = null, arg2 = null;
	  // For struct collections the add method takes a "key" argument before the entity argument;
	  // the remove method takes only one of the two.
	  if (isStructType) {
		  arg2 = createArgument("key", "", paramDef); //$NON-NLS-1$ //$NON-NLS-2$
		  args.add(arg2);
	  }
	  arg1 = createArgument(cfcName, "", paramDef); //$NON-NLS-1$
	  args.add(arg1);
	  SimpleNode[] children = new SimpleNode[args.size()];
	  for (int i=0; i< args.size(); i++) {
		  children[i] = args.get(i);
	  }
	  paramDef.children = children;
	  
	  // remove
	  funcNode = createUDF("remove"+makeFirstCharUpper(propertyName)); //$NON-NLS-1$
	  paramDef = new ASTparameterDefinition(JJTPARAMETERDEFINITION);
	  funcNode.parameterDefinition = paramDef;
	  paramDef.functionDef = funcNode;
	  
	  args = new ArrayList<ASTcfargument>();
	  arg1 = null;
	  if (!isStructType) {
		  arg1 = createArgument(cfcName, "", paramDef); //$NON-NLS-1$
		  args.add(arg1);
	  } else {
		  arg1 = createArgument("key", "", paramDef); //$NON-NLS-1$ //$NON-NLS-2$
		  args.add(arg1);
	  }
	  children = new SimpleNode[args.size()];
	  for (int i=0; i< args.size(); i++) {
		  children[i] = args.get(i);
	  }
	  paramDef.children = children;
  }
  
  
  /**
   * The type parameter is ignored; the argument gets only a name, a parser and its parent.
   */
  private ASTcfargument createArgument(String name, String type, ASTparameterDefinition paramDef) {
	  ASTcfargument arg = new ASTcfargument(JJTCFARGUMENT);
	  arg.paramName = name;
	  arg.setParser(getParser());
	  arg.setParentNode(paramDef);
	  return arg;
  }
  

  /**
   * Loop through the open nodes to know whether current property enclosed in cfcomponent
   * then get the values of persistent and accessors attributes.
   * 
   */
  private void getCFCProperties() {
	CFMLParserBase parser = getParser();
	if (parser == null) return;
    Stack openNodes = parser.getOpenNodes();
    // Scans from the bottom of the stack, so the first component found is the outermost open one.
    if (openNodes != null && openNodes.size() != 0) {
    	Enumeration elements = openNodes.elements();
    	while(elements.hasMoreElements()) {
    		SimpleNode node = (SimpleNode) elements.nextElement();
    		if (node instanceof ASTcfcomponent || node instanceof ASTcomponent) {  // get persistent and accessors values
    			TagNode compNode = (TagNode) node;
    			String persistent = compNode.getAttributeValue("persistent");  //$NON-NLS-1$
    			isCFCPersistent = Utils.stringToCFBoolean(persistent);
    			String accesors = compNode.getAttributeValue("accessors"); //$NON-NLS-1$
    			// If accessors is not specified for a persistent cfc , then accessors=true by default
				if (accesors == null && isCFCPersistent)
					isCFCAccessors = true;
				else
					isCFCAccessors = Utils.stringToCFBoolean(accesors);
    			break;
    		}
    	}
    }
  }

  
  /**
   * If the component has accessors attr, then the getter/setter on for the property based on getter/setter attrs
   * create new functions for them.
   */
  private void processGettersSetters() {
    // Getters and setters are generated only when the enclosing component enables accessors.
    if (!isCFCAccessors)
    	return;
    boolean generateGetter = false, generateSetter = false;
    String name = getAttributeValue("name"); //$NON-NLS-1$
    if (name == null)
    	return;
    String value = getAttributeValue("getter"); //$NON-NLS-1$
    if (value == null)
    	generateGetter = true;
    else
    	generateGetter = Utils.getCFMLBooleanValue(value);
      value = getAttributeValue("setter"); //$NON-NLS-1$
    if (value == null)
    	generateSetter = true;
    else
    	generateSetter = Utils.getCFMLBooleanValue(value);
    // create get<Property Name> method
	if (generateGetter) {
		generateGetter(makeFirstCharUpper(name));
	}
    // create set<Property Name> method with generateSetter attr value
    if (generateSetter)
    	generateSetter(makeFirstCharUpper(name));
  }


  private void generateSetter(String name) {
	  name = "set" + name; //$NON-NLS-1$
	  createUDF(name);
  }

  private void generateGetter(String name) {
	  name = "get" + name; //$NON-NLS-1$
	  createUDF(name);
  }

  private ASTcffunction createUDF(String name) 
  {
	ASTcffunction funcNode = new ASTcffunction(JJTCFFUNCTION);
	funcNode.setParentNode(this);
	Token nameToken = new Token();
	nameToken.image = name;
	funcNode.setName(nameToken);
	  
	funcNode.setParser(getParser());
	funcNode.setAutoGetterSetter(true);  
	getParser().addUDF(funcNode);
	//to ensure that the function info hovers comes up (tool tip
	//doesn't come up if both the start & end tokens are same), so set explicitly...
	funcNode.setStartToken(this.getActualStartToken());
	propertyFunctions.add(funcNode);
	return funcNode;
  }
  
  /**
   * Overriding so as to set the same endToken for property functions as well.
   * This ensures that if the cursor is at the position of the "name" attr value,
   * suppose "name1" in
   * <cfproperty name="name1" singularname="name1" fieldtype="id" cfc="entity" type="numeric" persistent="true" length="8" 
   * default="0" generator="identity" setter="false" getter="false"/>
   * then "name1" will not be considered as UDF identifier.
   */
  public void setEndToken(Token t)
  {
  	super.setEndToken(t);
  	for (int i=0; i< propertyFunctions.size(); i++){
  		propertyFunctions.get(i).setEndToken(t);
  	}
  }
  
  
  /**
   * 
   * @return new string with the first character in upper case
   */
  private String makeFirstCharUpper(String name) {
	  // Null or empty input gives "", so the generated name is just the prefix, for example "get".
	  if (name == null || name.length() == 0)
		  return ""; //$NON-NLS-1$
	  if (name.length() == 1)
		  return name.toUpperCase();
	  return Character.toUpperCase(name.charAt(0)) + name.substring(1);
  }


	public boolean isCFCAccessors() {
		return isCFCAccessors;
	}
}
