/*
 * Builds a CopyCapability from a capability XML document while it is read by a SAX parser. The
 * capability covers defaults, allowed values and cross-setting validation rules. Start-element
 * callbacks read defaults from element attributes and set the mode fields that decide where later
 * text and enumeration values go. End-element callbacks hand the collected lists to capability
 * objects and assemble Logic and Property records. The fields form a state machine shared by every
 * callback, so results depend on nesting order, and the validation group and combined layout list
 * exist only after endDocument has run.
 */
package com.obvovan.sdk.remotecopy.xml;

import com.obvovan.sdk.remotecopy.capability.CopyCapability;
import com.obvovan.sdk.remotecopy.capability.CopyColorModeCapability;
import com.obvovan.sdk.remotecopy.capability.CopyDensityCapability;
import com.obvovan.sdk.remotecopy.capability.CopyEnlargeReduce;
import com.obvovan.sdk.remotecopy.capability.CopyEnlargeReduceCapability;
import com.obvovan.sdk.remotecopy.capability.CopyFitToPageCapability;
import com.obvovan.sdk.remotecopy.capability.CopyLayoutCapability;
import com.obvovan.sdk.remotecopy.capability.CopyLayoutExCapability;
import com.obvovan.sdk.remotecopy.capability.CopyLayoutOrientationCapability;
import com.obvovan.sdk.remotecopy.capability.CopyNumCopiesCapability;
import com.obvovan.sdk.remotecopy.capability.CopyPaperSizeCapability;
import com.obvovan.sdk.remotecopy.capability.CopyPaperSizeScaleCapability;
import com.obvovan.sdk.remotecopy.capability.CopyPaperTypeCapability;
import com.obvovan.sdk.remotecopy.capability.CopyQualityCapability;
import com.obvovan.sdk.remotecopy.capability.CopyRatioCapability;
import com.obvovan.sdk.remotecopy.capability.CopyRemoveBackgroundColorCapability;
import com.obvovan.sdk.remotecopy.capability.CopyRemoveBackgroundMonoCapability;
import com.obvovan.sdk.remotecopy.capability.CopyValueRange;
import com.obvovan.sdk.remotecopy.enumerate.CopyColorMode;
import com.obvovan.sdk.remotecopy.enumerate.CopyDensity;
import com.obvovan.sdk.remotecopy.enumerate.CopyEnlargeReduceType;
import com.obvovan.sdk.remotecopy.enumerate.CopyLayout;
import com.obvovan.sdk.remotecopy.enumerate.CopyLayoutEx;
import com.obvovan.sdk.remotecopy.enumerate.CopyLayoutOrientation;
import com.obvovan.sdk.remotecopy.enumerate.CopyPaperSize;
import com.obvovan.sdk.remotecopy.enumerate.CopyPaperSizeScale;
import com.obvovan.sdk.remotecopy.enumerate.CopyPaperType;
import com.obvovan.sdk.remotecopy.enumerate.CopyQuality;
import com.obvovan.sdk.remotecopy.enumerate.CopyRemoveBackgroundColor;
import com.obvovan.sdk.remotecopy.enumerate.CopyRemoveBackgroundMono;
import com.obvovan.sdk.remotecopy.validation.CopyLayoutAndEnlargeReduceValidation;
import com.obvovan.sdk.remotecopy.validation.CopyLayoutAndLayoutOrientationValidation;
import com.obvovan.sdk.remotecopy.validation.CopyLayoutAndNumCopiesValidation;
import com.obvovan.sdk.remotecopy.validation.CopyLayoutAndPaperSizeValidation;
import com.obvovan.sdk.remotecopy.validation.CopyValidationGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance holds the state of one parse; its fields are never reset as a whole, so reusing it
 * for a second document adds that document's values to the same CopyCapability.
 */
public class XMLParserHandler extends DefaultHandler {

    /**
     * Result object, filled in place while parsing; each sub-capability is created lazily by
     * whichever callback first needs it.
     */
    public CopyCapability copyCapability = new CopyCapability();
    /**
     * Rules collected during the final pass at document end; handed to copyCapability and then
     * replaced by a fresh group.
     */
    private CopyValidationGroup validationGroup = new CopyValidationGroup();

    /**
     * Allowed values of the current simpleType, split by the restriction base: values under
     * xs:string go here, all others are parsed as integers into integerDataList.
     */
    private ArrayList<String> stringDataList = new ArrayList<String>();
    private ArrayList<Integer> integerDataList = new ArrayList<Integer>();
    private ArrayList<String> valueDataList = new ArrayList<String>();
    /**
     * Name of the simpleType being read, taken from its first attribute; endSimpleType uses it to
     * choose which capability receives the lists.
     */
    private String currentNoteName = "";
    /**
     * Non-empty once a ValidationGroup has started and never cleared, so from then on Value text
     * outside an Enumeration is collected for properties.
     */
    private String validationGroupName = "";
    /**
     * Finished Logic records, one per Validation element, evaluated only at document end.
     */
    private List<Logic> logics = new ArrayList<Logic>();
    /**
     * Logic being assembled: it gets its operator when Logic starts and its properties when Logic
     * ends, and it is stored and replaced when Validation ends.
     */
    private Logic logic = new Logic();
    /**
     * Properties finished since the last Logic end; moved onto the current Logic at that end.
     */
    private List<Logic.Property> properties = new ArrayList<Logic.Property>();
    /**
     * Property being assembled: name and operator come from its attributes, and its values are
     * added when it ends.
     */
    private Logic.Property property = new Logic.Property();
    /**
     * Value texts for the pending Property, moved into it when the Property ends.
     */
    private ArrayList<String> values = new ArrayList<String>();
    /**
     * First attribute of the latest restriction element, compared literally with xs:string, so a
     * schema using another namespace prefix has its enumeration values parsed as integers.
     */
    private String currentRestriction = "";
    /**
     * Local name of the most recently started element; it is not reset at end tags, so text after
     * an end tag is routed as if it still belonged to that element.
     */
    private String currentLocalName = "";
    /**
     * First attribute of the current Enumeration element; it is non-empty only between its start
     * and end, and while set it takes precedence in text routing.
     */
    private String enumerationValue = "";
    /**
     * Last Target text seen in the current Enumeration, used as the key for the following Value
     * text.
     */
    private String targetValue = "";
    /**
     * Target-to-Value pairs of the current Enumeration; replaced by an empty map when the
     * Enumeration ends.
     */
    private Map<String, String> enumerationValueMap = new HashMap<String, String>();

    // ******************
    // public
    // ******************

    public CopyCapability getCopyCapability() {
        // The returned object is the live result; its validationGroup and layoutExCapability are
        // set only once endDocument has run.
        return copyCapability;
    }

    // characters
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // The DefaultHandler implementation does nothing here; all routing happens in
        // onCharacters.
        super.characters(ch, start, length);
        onCharacters(ch, start, length);
    }

    // start element
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Recorded before dispatch so that onCharacters can tell which element the following text
        // belongs to.
        currentLocalName = localName;
        onStartElement(uri, localName, qName, attributes);
    }

    // end element
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // End tags carry no text, so only the element name drives the end-of-scope work in
        // onEndElement.
        onEndElement(uri, localName, qName);
    }   

    // ******************
    // private
    // ******************

    private void onCharacters(char[] ch, int start, int length) {
        // Text is routed by scope, most specific first: Enumeration, then ValidationGroup, then
        // everything else. A SAX parser may split one text node across several calls, and each
        // chunk then becomes a separate entry or overwrites the previous Target.
        if (0 < enumerationValue.length()) {
            if ("Target".equals(currentLocalName)) {
                targetValue = String.valueOf(ch, start, length);
            } else if ("Value".equals(currentLocalName)) {
                // Pairs with the last Target text, so a Target followed by a Value yields one map
                // entry.
                enumerationValueMap.put(targetValue, String.valueOf(ch, start, length));
            }            
        } else if (0 < validationGroupName.length()) {
            if ("Value".equals(currentLocalName)) {
                // Each Value text inside a validation group is collected for the pending Property,
                // including whitespace between elements while Value is still the last started
                // element.
                values.add(String.valueOf(ch, start, length));
            }
        } else {
            valueDataList.add(String.valueOf(ch, start, length));
        }
    }

    /**
     * Dispatches on the local name, so namespace prefixes do not matter here; the version and
     * Combination checks below run independently of this chain.
     */
    private void onStartElement(String uri, String localName, String qName, Attributes attributes) {
        if ("element".equals(localName)) {
            parserElement(attributes);
        } else if ("simpleType".equals(localName)) {
            parserSimpleType(attributes);
        } else if ("restriction".equals(localName)) {
            // Assumes the base type is the first attribute of the restriction element.
            currentRestriction = attributes.getValue(0);
        } else if ("complexType".equals(localName)) {
            // nop
        } else if ("enumeration".equals(localName) || "minInclusive".equals(localName) || "maxInclusive".equals(localName)) {
            // minInclusive and maxInclusive are treated like enumeration values, so a range with
            // min 1 and max 99 arrives as the two-item list [1, 99] for the capability setter to
            // interpret.
            parserEnumeration(attributes);
        } else if ("Property".equals(localName)) {
            parserProperty(attributes);
        } else if ("ValidationGroup".equals(localName)) {
            // From here on, text outside an Enumeration is treated as validation data.
            validationGroupName = attributes.getValue(0);
        } else if ("Validation".equals(localName)) {
            // nop
        } else if ("Logic".equals(localName)) {
            parseLogic(attributes);
        } else if ("Enumeration".equals(localName)) {
            // Setting this switches onCharacters into Enumeration mode until endEnumeration clears
            // it.
            enumerationValue = attributes.getValue(0);
        }

        // Version
        if ("attribute".equals(localName) && "version".equals(attributes.getValue(0))) {
            for (int i = 0; i < attributes.getLength(); i++)
            {
                if (attributes.getQName(i).equals("fixed"))
                {
                    copyCapability.version = attributes.getValue(i);
                }
            }
        } else if ("Combination".equals(localName) && "PaperSizeScale".equals(attributes.getValue(0))) {
            // A Combination named PaperSizeScale supplies only the default scale; the list of
            // scales comes from Enumeration elements through endEnumeration.
            if (null == copyCapability.enlargeReduceCapability) {
                copyCapability.enlargeReduceCapability = new CopyEnlargeReduceCapability();
            }            
            if (null == copyCapability.enlargeReduceCapability.paperSizeScaleCapability) {
                copyCapability.enlargeReduceCapability.paperSizeScaleCapability = new CopyPaperSizeScaleCapability();
            }
            // Index 0 is skipped because it holds the name that was just matched.
            for (int i = 1; i < attributes.getLength(); i++) {

                if ("default".equals(attributes.getQName(i))) {
                    copyCapability.enlargeReduceCapability.paperSizeScaleCapability.paperSizeScale = CopyPaperSizeScale.fromName(attributes.getValue(i));
                }

            }

        }
    }

    /**
     * Stores the operator attribute on the Logic under construction and ignores other attributes.
     * A Logic whose operator is null or empty is skipped in the final pass.
     */
    private void parseLogic(Attributes attributes) {

        if (null == attributes) {
            return;
        }

        if (0 < attributes.getLength()) {
            for (int i = 0; i < attributes.getLength(); i++)
            {
                if ("operator".equals(attributes.getLocalName(i))) {
                    logic.operator = attributes.getValue(i);
                }
            }
        }
    }

    /**
     * Copies the name and operator attributes into the pending Property; its values arrive later
     * as Value text and are attached in endProperty.
     */
    private void parserProperty(Attributes attributes) {

        if (0 < attributes.getLength()) {
            for (int i = 0; i < attributes.getLength(); i++)
            {
                if ("name".equals(attributes.getLocalName(i))) {
                    property.name = attributes.getValue(i);
                } else if ("operator".equals(attributes.getLocalName(i))) {
                    property.operator = attributes.getValue(i);
                }
            }
        }

    }

    /**
     * Adds each value attribute to the list chosen by the restriction base. Integer.parseInt
     * throws NumberFormatException on non-numeric text under a non-string base, and that ends the
     * parse from inside the SAX callback.
     */
    private void parserEnumeration(Attributes attributes) {

        for (int i = 0; i < attributes.getLength(); i++)
        {
            if ("value".equals(attributes.getLocalName(i))) {
                if ("xs:string".equals(currentRestriction)) {
                    // String
                    stringDataList.add(attributes.getValue(i));
                } else {
                    // Integer
                    int value = Integer.parseInt(attributes.getValue(i));
                    integerDataList.add(value);
                }
            }
        }

    }

    /**
     * Starts a new simpleType by recording its name and replacing both value lists rather than
     * clearing them, so a list already handed to a capability setter is not emptied if the setter
     * kept it. A simpleType without attributes keeps the previous name and lists, so its values
     * join the previous type's values.
     */
    private void parserSimpleType(Attributes attributes) {

        if (attributes != null && attributes.getLength() > 0) {
            currentNoteName = attributes.getValue(0);
            stringDataList = new ArrayList<String>();
            integerDataList = new ArrayList<Integer>();
        }

    }

    /**
     * Reads defaults from an element declaration whose first attribute value names a setting; SAX
     * returns null for index 0 when there are no attributes, so no branch matches then. Each
     * branch lazily creates its sub-capability and scans from index 1 for a default attribute. A
     * missing default leaves the field as constructed, and Ratio, FitToPage and the PaperSizeScale
     * combination share one enlargeReduceCapability.
     */
    private void parserElement(Attributes attributes) {

        // ColorMode
        if ("ColorMode".equals(attributes.getValue(0))) {
            if (null == copyCapability.colorModeCapability) {
                copyCapability.colorModeCapability = new CopyColorModeCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {

                if ("default".equals(attributes.getQName(i))) {
                    copyCapability.colorModeCapability.colorMode = CopyColorMode.fromName(attributes.getValue(i));
                }

            }
        } else if("NumCopies".equals(attributes.getValue(0))) {
            if (null == copyCapability.numCopiesCapability) {
                copyCapability.numCopiesCapability = new CopyNumCopiesCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {

                if ("default".equals(attributes.getQName(i))) {
                    // Integer.parseInt throws NumberFormatException on a non-integer default,
                    // ending the parse.
                    copyCapability.numCopiesCapability.copies = Integer.parseInt(attributes.getValue(i));
                }
            }
        } else if("CopyQuality".equals(attributes.getValue(0))) {
            if (null == copyCapability.qualityCapability) {
                copyCapability.qualityCapability = new CopyQualityCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {

                if ("default".equals(attributes.getQName(i))) {
                    copyCapability.qualityCapability.quality = CopyQuality.fromName(attributes.getValue(i));
                }
            }
        } else if("PaperType".equals(attributes.getValue(0))) {
            if (null == copyCapability.paperTypeCapability) {
                copyCapability.paperTypeCapability = new CopyPaperTypeCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {

                if ("default".equals(attributes.getQName(i))) {
                    copyCapability.paperTypeCapability.paperType = CopyPaperType.fromName(attributes.getValue(i));
                }

            }
        } else if("PaperSize".equals(attributes.getValue(0))) {
            if (null == copyCapability.paperSizeCapability) {
                copyCapability.paperSizeCapability = new CopyPaperSizeCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {

                if ("default".equals(attributes.getQName(i))) {
                    copyCapability.paperSizeCapability.paperSize = CopyPaperSize.fromName(attributes.getValue(i));
                }
            }
        } else if("Density".equals(attributes.getValue(0))) {
            if (null == copyCapability.densityCapability) {
                copyCapability.densityCapability = new CopyDensityCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {

                if ("default".equals(attributes.getQName(i))) {
                    copyCapability.densityCapability.density = CopyDensity.fromName(attributes.getValue(i));
                }

            }
        } else if("Layout".equals(attributes.getValue(0))) {
            if (null == copyCapability.layoutCapability) {
                copyCapability.layoutCapability = new CopyLayoutCapability();
            }            
            for (int i = 1; i < attributes.getLength(); i++) {

                if ("default".equals(attributes.getQName(i))) {
                    copyCapability.layoutCapability.layout = CopyLayout.fromName(attributes.getValue(i));
                }

            }
        } else if("LayoutOrientation".equals(attributes.getValue(0))) {
            if (null == copyCapability.layoutOrientationCapability) {
                copyCapability.layoutOrientationCapability = new CopyLayoutOrientationCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {

                if ("default".equals(attributes.getQName(i))) {
                    copyCapability.layoutOrientationCapability.layoutOrientation = CopyLayoutOrientation.fromName(attributes.getValue(i));
                }

            }
        } else if("RemoveBackgroundMono".equals(attributes.getValue(0))) {
            if (null == copyCapability.removeBackgroundMonoCapability) {
                copyCapability.removeBackgroundMonoCapability = new CopyRemoveBackgroundMonoCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {

                if ("default".equals(attributes.getQName(i))) {
                    copyCapability.removeBackgroundMonoCapability.removeBackgroundMono = CopyRemoveBackgroundMono.fromName(attributes.getValue(i));
                }

            }
        } else if("RemoveBackgroundColor".equals(attributes.getValue(0))) {
            if (null == copyCapability.removeBackgroundColorCapability) {
                copyCapability.removeBackgroundColorCapability = new CopyRemoveBackgroundColorCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {

                if ("default".equals(attributes.getQName(i))) {
                    copyCapability.removeBackgroundColorCapability.removeBackgroundColor = CopyRemoveBackgroundColor.fromName(attributes.getValue(i));
                }

            }
        } else if("Ratio".equals(attributes.getValue(0))) {
            if (null == copyCapability.enlargeReduceCapability) {
                copyCapability.enlargeReduceCapability = new CopyEnlargeReduceCapability();
            }
            if (null == copyCapability.enlargeReduceCapability.ratioCapability) {
                copyCapability.enlargeReduceCapability.ratioCapability = new CopyRatioCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {

                if ("default".equals(attributes.getQName(i))) {
                    // The ratio default is parsed as an integer, so a default such as 100 is
                    // stored as 100 and a decimal value throws.
                    copyCapability.enlargeReduceCapability.ratioCapability.ratio = Integer.parseInt(attributes.getValue(i));
                }

            }
        } else if("FitToPage".equals(attributes.getValue(0))) {
            if (null == copyCapability.enlargeReduceCapability) {
                copyCapability.enlargeReduceCapability = new CopyEnlargeReduceCapability();
            }
            if (null == copyCapability.enlargeReduceCapability.fitToPageCapability) {
                copyCapability.enlargeReduceCapability.fitToPageCapability = new CopyFitToPageCapability();
            }
            // Called whenever a FitToPage element is seen, before and regardless of any default
            // attribute.
            copyCapability.enlargeReduceCapability.fitToPageCapability.setFitToPages();
            for (int i = 1; i < attributes.getLength(); i++) {

                if ("default".equals(attributes.getQName(i))) {
                    // Boolean.parseBoolean returns true only for the text true, ignoring case; any
                    // other value gives false.
                    copyCapability.enlargeReduceCapability.fitToPageCapability.fitToPage = Boolean.parseBoolean(attributes.getValue(i));
                }

            }
        }

    }

    /**
     * Only these end tags trigger work, and nesting order matters: Property must end inside its
     * Logic and Logic inside its Validation for the records to be attached.
     */
    private void onEndElement(String uri, String localName, String qName) {

        if ("simpleType".equals(localName)) {
            endSimpleType();
        } else if ("ValidationGroup".equals(localName)) {
            // nop
        } else if ("Validation".equals(localName)) {
            endValidation();
        } else if ("Logic".equals(localName)) {
            endLogic();
        } else if ("Enumeration".equals(localName)) {
            endEnumeration();
        } else if ("Property".equals(localName)) {
            endProperty();
        }

    }

    /**
     * Hands the collected list to the capability named by the simpleType, creating that capability
     * if needed. String-valued types need a non-empty stringDataList, and NumCopies and Ratio need
     * a non-empty integerDataList; otherwise, or for an unlisted name, nothing is set.
     */
    private void endSimpleType() {
        if ("ColorMode".equals(currentNoteName) && stringDataList.size() > 0) {
            if (null == copyCapability.colorModeCapability) {
                copyCapability.colorModeCapability = new CopyColorModeCapability();
            }
            copyCapability.colorModeCapability.setColorModes(stringDataList);
        } else if ("NumCopies".equals(currentNoteName) && integerDataList.size() > 0) {
            if (null == copyCapability.numCopiesCapability) {
                copyCapability.numCopiesCapability = new CopyNumCopiesCapability();
            }
            // NumCopies bounds arrive here as a list such as [1, 99]; the copiesRange derived from
            // them is read later by the NumCopies/Layout rule.
            copyCapability.numCopiesCapability.setCopiesRange(integerDataList);
        } else if ("Ratio".equals(currentNoteName) && integerDataList.size() > 0) {
            if (null == copyCapability.enlargeReduceCapability) {
                copyCapability.enlargeReduceCapability = new CopyEnlargeReduceCapability();
            }
            if (null == copyCapability.enlargeReduceCapability.ratioCapability) {
                copyCapability.enlargeReduceCapability.ratioCapability = new CopyRatioCapability();
            }
            copyCapability.enlargeReduceCapability.ratioCapability.setRatioRange(integerDataList);
        } else if ("PaperSize".equals(currentNoteName) && stringDataList.size() > 0) {
            if (null == copyCapability.paperSizeCapability) {
                copyCapability.paperSizeCapability = new CopyPaperSizeCapability();
            }
            copyCapability.paperSizeCapability.setPaperSizes(stringDataList);
        } else if ("Density".equals(currentNoteName) && stringDataList.size() > 0) {
            if (null == copyCapability.densityCapability) {
                copyCapability.densityCapability = new CopyDensityCapability();
            }
            copyCapability.densityCapability.setDensities(stringDataList);
        } else if ("CopyQuality".equals(currentNoteName) && stringDataList.size() > 0) {
            if (null == copyCapability.qualityCapability) {
                copyCapability.qualityCapability = new CopyQualityCapability();
            }
            copyCapability.qualityCapability.setQualities(stringDataList);
        } else if ("PaperType".equals(currentNoteName) && stringDataList.size() > 0) {
            if (null == copyCapability.paperTypeCapability) {
                copyCapability.paperTypeCapability = new CopyPaperTypeCapability();
            }
            copyCapability.paperTypeCapability.setPaperTypes(stringDataList);
        } else if ("RemoveBackgroundMono".equals(currentNoteName) && stringDataList.size() > 0) {
            if (null == copyCapability.removeBackgroundMonoCapability) {
                copyCapability.removeBackgroundMonoCapability = new CopyRemoveBackgroundMonoCapability();
            }
            copyCapability.removeBackgroundMonoCapability.setRemoveBackgroundMonos(stringDataList);
        } else if ("RemoveBackgroundColor".equals(currentNoteName) && stringDataList.size() > 0) {
            if (null == copyCapability.removeBackgroundColorCapability) {
                copyCapability.removeBackgroundColorCapability = new CopyRemoveBackgroundColorCapability();
            }
            copyCapability.removeBackgroundColorCapability.setRemoveBackgroundColors(stringDataList);
        } else if ("Layout".equals(currentNoteName) && stringDataList.size() > 0) {
            if (null == copyCapability.layoutCapability) {
                copyCapability.layoutCapability = new CopyLayoutCapability();
            }
            copyCapability.layoutCapability.setLayouts(stringDataList);
        } else if ("LayoutOrientation".equals(currentNoteName) && stringDataList.size() > 0) {
            if (null == copyCapability.layoutOrientationCapability) {
                copyCapability.layoutOrientationCapability = new CopyLayoutOrientationCapability();
            }
            copyCapability.layoutOrientationCapability.setLayoutOrientations(stringDataList);
        }
    }

    /**
     * Moves the properties finished inside this Logic onto it, then starts a fresh list so the
     * next Logic does not share them.
     */
    private void endLogic() {
        logic.properties.addAll(properties);
        properties = new ArrayList<Logic.Property>();
    }

    /**
     * Attaches the collected Value texts to the pending Property, stores it, and starts a new
     * Property and value list so the next Property begins empty.
     */
    private void endProperty() {
        if (null != values && 0 < values.size()) {
            property.values.addAll(values);
        }
        properties.add(property);
        values = new ArrayList<String>();
        property = new Logic.Property();
    }

    /**
     * Each Validation contributes the single Logic built inside it; a Validation without Logic
     * children still adds one, and the final pass skips it unless it has an operator and exactly
     * two properties.
     */
    private void endValidation() {
        logics.add(logic);
        logic = new Logic();
    }

    /**
     * Turns each stored Logic into one of four cross-setting rules, chosen by the names of its
     * first and second Property in that order. A Logic is skipped if its operator is empty, if it
     * lacks exactly two properties, or if the capabilities the rule refers to are missing or
     * empty. An enable operator on a property lists the choices other than UnKnown and the current
     * default, and the second property's values name the settings that the rule covers. A later
     * Logic with the same name pair replaces the earlier rule.
     */
    private void endValidationGroupAtLast() {
        if (null == logics) {
            return;
        }

        for (Logic logic : logics) {

            if (null == logic) {
                continue;
            }

            String operater = logic.operator;
            ArrayList<Logic.Property> properties = logic.properties;

            // For example, a Logic with three Property children is skipped entirely, and so is one
            // with a single Property.
            if (null == operater || 0 == operater.length() || null == properties || 2 != properties.size()) {
                continue;
            }

            Logic.Property property1 = properties.get(0);
            Logic.Property property2 = properties.get(1);

            if (null == property1 || null == property2) {
                continue;
            }

            String property1Name = property1.name;
            String property1Operator = property1.operator;

            String property2Name = property2.name;
            String property2Operator = property2.operator;

            // Order is significant: Layout must be the first property and PaperSize the second,
            // and the reverse order matches no branch.
            if ("Layout".equals(property1Name) && "PaperSize".equals(property2Name)) {

                // Layout/PaperSize(LayoutPaperSizeValidation)
                if (null == copyCapability.layoutCapability || 0 == copyCapability.layoutCapability.layouts.size() ||
                    null == copyCapability.paperSizeCapability || 0 == copyCapability.paperSizeCapability.paperSizes.size()) {
                    continue;
                }
                
                // isValid is set as soon as both capabilities exist, even if neither operator
                // matches and both lists stay null.
                validationGroup.layoutPaperSizeValidation = new CopyLayoutAndPaperSizeValidation();

                validationGroup.layoutPaperSizeValidation.isValid = true;

                if ("enable".equals(property1Operator)) {
                    // layouts
                    validationGroup.layoutPaperSizeValidation.layouts = new ArrayList<CopyLayout>();
                    CopyLayout selectedLayout = copyCapability.layoutCapability.layout;
                    for (CopyLayout layout : copyCapability.layoutCapability.layouts) {
                        // Leaving out the default means the list holds only the alternatives; for
                        // example, layouts L1, L2 and L3 with default L1 yield [L2, L3].
                        if (CopyLayout.UnKnown == layout || layout == selectedLayout) {
                            continue;
                        }
                        validationGroup.layoutPaperSizeValidation.layouts.add(layout);
                    }
                }

                if ("equal".equals(property2Operator)) {
                    validationGroup.layoutPaperSizeValidation.paperSizes = new ArrayList<CopyPaperSize>();
                    // Names that CopyPaperSize.fromName maps to UnKnown are dropped, and when
                    // there are no values the list stays empty but not null.
                    if (null != property2.values && 0 < property2.values.size()) {
                        for (String value : property2.values) {
                            CopyPaperSize paperSize = CopyPaperSize.fromName(value);
                            if (CopyPaperSize.UnKnown == paperSize) {
                                continue;
                            }
                            validationGroup.layoutPaperSizeValidation.paperSizes.add(paperSize);
                        }
                    }
                }

            } else if ("Layout".equals(property1Name) && "EnlargeReduce".equals(property2Name)) {
                // Layout/EnlargeReduce(LayoutEnlargeReduceValidation)
                if (null == copyCapability.layoutCapability || 0 == copyCapability.layoutCapability.layouts.size() || null == copyCapability.enlargeReduceCapability ||
                   (null == copyCapability.enlargeReduceCapability.ratioCapability && null == copyCapability.enlargeReduceCapability.fitToPageCapability && null == copyCapability.enlargeReduceCapability.paperSizeScaleCapability)) {
                    continue;
                }

                validationGroup.layoutEnlargeReduceValidation = new CopyLayoutAndEnlargeReduceValidation();
                validationGroup.layoutEnlargeReduceValidation.isValid = true;

                if ("enable".equals(property1Operator)) {
                    // layouts
                    validationGroup.layoutEnlargeReduceValidation.layouts = new ArrayList<CopyLayout>();
                    CopyLayout selectedLayout = copyCapability.layoutCapability.layout;
                    for (CopyLayout layout : copyCapability.layoutCapability.layouts) {
                        if (CopyLayout.UnKnown == layout || layout == selectedLayout) {
                            continue;
                        }
                        validationGroup.layoutEnlargeReduceValidation.layouts.add(layout);
                    }
                }

                if ("enable".equals(property2Operator)) {
                    // enlarge/reduce type
                    CopyEnlargeReduce enlargeReduce = copyCapability.enlargeReduceCapability.enlargeReduce;
                    validationGroup.layoutEnlargeReduceValidation.enlargeReduceTypes = new ArrayList<CopyEnlargeReduceType>();
                    for (CopyEnlargeReduceType enlargeReduceType : CopyEnlargeReduceType.values()) {
                        if (CopyEnlargeReduceType.UnKnown == enlargeReduceType || enlargeReduceType == enlargeReduce.enlargeReduceType) {
                            continue;
                        }
                        validationGroup.layoutEnlargeReduceValidation.enlargeReduceTypes.add(enlargeReduceType);
                    }
                    // ratio
                    validationGroup.layoutEnlargeReduceValidation.ratioRange = new CopyValueRange();;
                    // The range collapses to the current ratio; a ratio of 100 gives a minimum of
                    // 100 and a maximum of 100.
                    validationGroup.layoutEnlargeReduceValidation.ratioRange.minValue = enlargeReduce.ratio;
                    validationGroup.layoutEnlargeReduceValidation.ratioRange.maxValue = enlargeReduce.ratio;
                }

            } else if ("NumCopies".equals(property1Name) && "Layout".equals(property2Name)) {
                // NumCopies/Layout(LayoutCopiesValidation)
                if (null == copyCapability.numCopiesCapability || null == copyCapability.layoutCapability || 0 == copyCapability.layoutCapability.layouts.size()) {
                    continue;
                }

                validationGroup.layoutCopiesValidation = new CopyLayoutAndNumCopiesValidation();
                validationGroup.layoutCopiesValidation.isValid = true;

                if ("enable".equals(property1Operator)) {
                    // range
                    validationGroup.layoutCopiesValidation.range = new CopyValueRange();
                    // The range starts one above the copies minimum, so a copies range of 1 to 99
                    // becomes 2 to 99.
                    validationGroup.layoutCopiesValidation.range.minValue = copyCapability.numCopiesCapability.copiesRange.minValue + 1;
                    validationGroup.layoutCopiesValidation.range.maxValue = copyCapability.numCopiesCapability.copiesRange.maxValue;
                }

                if ("equal".equals(property2Operator)) {
                    // layout
                    validationGroup.layoutCopiesValidation.layouts = new ArrayList<CopyLayout>();
                    if (null != property2.values && 0 < property2.values.size()) {
                        for (String value : property2.values) {
                            // Layout names from the rule's values, with unknown names dropped; an
                            // empty values list leaves an empty list.
                            CopyLayout layout = CopyLayout.fromName(value);
                            if (CopyLayout.UnKnown == layout) {
                                continue;
                            }
                            validationGroup.layoutCopiesValidation.layouts.add(layout);
                        }
                    }
                }

            } else if ("LayoutOrientation".equals(property1Name) && "Layout".equals(property2Name)) {
                // Layout/LayoutOrientation(LayoutOrientationValidation)
                if (null == copyCapability.layoutOrientationCapability || 0 == copyCapability.layoutOrientationCapability.layoutOrientations.size() ||
                    null == copyCapability.layoutCapability || 0 == copyCapability.layoutCapability.layouts.size()) {
                    continue;
                }

                validationGroup.layoutOrientationValidation = new CopyLayoutAndLayoutOrientationValidation();
                validationGroup.layoutOrientationValidation.isValid = true;

                if ("enable".equals(property1Operator)) {
                    // orientations
                    CopyLayoutOrientation orientation = copyCapability.layoutOrientationCapability.layoutOrientation;
                    validationGroup.layoutOrientationValidation.orientations = new ArrayList<CopyLayoutOrientation>();
                    for (CopyLayoutOrientation layoutOrientation : copyCapability.layoutOrientationCapability.layoutOrientations) {
                        if (CopyLayoutOrientation.UnKnown == layoutOrientation || layoutOrientation == orientation) {
                            continue;
                        }
                        validationGroup.layoutOrientationValidation.orientations.add(layoutOrientation);
                    }
                }

                // Here the second operator must be not_equal; its values are the layouts named by
                // the rule, with unknown names dropped.
                if ("not_equal".equals(property2Operator)) {

                    // Layout
                    validationGroup.layoutOrientationValidation.layouts = new ArrayList<CopyLayout>();
                    if (null != property2.values && 0 < property2.values.size()) {
                        for (String value : property2.values) {
                            CopyLayout layout = CopyLayout.fromName(value);
                            if (CopyLayout.UnKnown == layout) {
                                continue;
                            }
                            validationGroup.layoutOrientationValidation.layouts.add(layout);
                        }
                    }
                }

            }
        }

        // Must be stored before createLayoutExCapability runs, because that method reads the
        // orientation rule from copyCapability.validationGroup; in the reverse order the layout
        // list would be built without this document's rules.
        copyCapability.validationGroup = validationGroup;
        createLayoutExCapability();
        // Fresh objects let a later endDocument on this handler build its rules from scratch,
        // although copyCapability keeps its other settings.
        validationGroup = new CopyValidationGroup();
        logics = new ArrayList<Logic>();
    }

    /**
     * Builds the combined layout-and-orientation choices and their default. Without a layout
     * capability nothing is built. Without an orientation capability every layout is paired with
     * Portrait and no UnKnown check is applied. Otherwise each layout and orientation pair is kept
     * when the orientation rule allows it and it maps to a known CopyLayoutEx.
     */
    private void createLayoutExCapability() {
        if (null == copyCapability.layoutCapability) {
            return;
        }

        copyCapability.layoutExCapability = new CopyLayoutExCapability();

        if (null == copyCapability.layoutOrientationCapability) {
            // portrait固定
            for (CopyLayout layout : copyCapability.layoutCapability.layouts) {
                CopyLayoutEx layoutEx = CopyLayoutEx.fromLayoutAndOrientation(layout, CopyLayoutOrientation.Portrait);
                copyCapability.layoutExCapability.layoutExs.add(layoutEx);
            }
            copyCapability.layoutExCapability.layoutEx = CopyLayoutEx.fromLayoutAndOrientation(copyCapability.layoutCapability.layout, CopyLayoutOrientation.Portrait);
        } else {
            // The rule is consulted only if the final pass created it and marked it valid;
            // otherwise every pair passes, so 2 layouts and 2 orientations give up to 4 entries.
            boolean useLayoutOrientationValidation = (null != copyCapability.validationGroup && null != copyCapability.validationGroup.layoutOrientationValidation && copyCapability.validationGroup.layoutOrientationValidation.isValid);
            for (CopyLayout layout : copyCapability.layoutCapability.layouts) {
                for (CopyLayoutOrientation layoutOrientation : copyCapability.layoutOrientationCapability.layoutOrientations) {
                    boolean available = true;
                    if (useLayoutOrientationValidation) {
                        available = copyCapability.validationGroup.layoutOrientationValidation.isValid(layout, layoutOrientation);
                    }
                    if (available) {
                        CopyLayoutEx layoutEx = CopyLayoutEx.fromLayoutAndOrientation(layout, layoutOrientation);
                        if (CopyLayoutEx.UnKnown != layoutEx) {
                            copyCapability.layoutExCapability.layoutExs.add(layoutEx);
                        }
                    }
                }
            }
            // The default pairs the default layout with the default orientation and is set without
            // checking it against the list.
            copyCapability.layoutExCapability.layoutEx = CopyLayoutEx.fromLayoutAndOrientation(copyCapability.layoutCapability.layout, copyCapability.layoutOrientationCapability.layoutOrientation);
        }
    }

    /**
     * Ends an Enumeration by converting its name attribute to a CopyPaperSizeScale and appending
     * it to the scale list, creating the enclosing capabilities if needed; repeated names are
     * appended again. Clearing enumerationValue sends later text back to the validation-group or
     * plain branches.
     */
    private void endEnumeration() {
        
        CopyPaperSizeScale paperSizeScale = CopyPaperSizeScale.fromName(enumerationValue);
        if (null == copyCapability.enlargeReduceCapability) {
            copyCapability.enlargeReduceCapability = new CopyEnlargeReduceCapability();
        }
        if (null == copyCapability.enlargeReduceCapability.paperSizeScaleCapability) {
            copyCapability.enlargeReduceCapability.paperSizeScaleCapability = new CopyPaperSizeScaleCapability();
        }

        copyCapability.enlargeReduceCapability.paperSizeScaleCapability.paperSizeScales.add(paperSizeScale);
        enumerationValueMap = new HashMap<String, String>();
        enumerationValue = "";
    }

    @Override
    public void endDocument() throws SAXException {
        // Rules are built only here, once every capability list and default has been read, because
        // each rule checks and copies values that may be declared anywhere in the document.
        super.endDocument();

        // validation
        endValidationGroupAtLast();
    }
}
