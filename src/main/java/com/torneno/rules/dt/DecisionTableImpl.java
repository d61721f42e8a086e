/*
 * Models a decision table rule made of inputs, condition definitions built on those inputs, rows
 * (partial rules) and an optional default result, with every nested list and element reaching its
 * siblings by looking up the owning table's attribute entries. Rows are created with a result and
 * get ids from their list, and each row maps condition definitions to alternatives that hold an
 * operator symbol and a value. A condition may only be built on an input already in the table, and
 * an alternative only on a condition already in it, with the operator checked against the input's
 * type. Removal cascades: dropping an input drops its conditions, and dropping a condition drops
 * its alternatives from every row. The no-argument constructors, which JAXB can use, leave the
 * owning table unset.
 */
package com.torneno.rules.dt;

import com.torneno.common.query.FilterOperator;
import com.torneno.ix.xml.adapters.DecisionTableAlternativesAdapter;
import com.torneno.kougar.mapper.Transient;
import com.torneno.rules.query.RuleIcon;
import com.torneno.rules.util.RuleValidation;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.rules.Rule;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.TypeOperatorResolver;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Decision table rule. It holds rule inputs, condition definitions built on
 * those inputs, and partial rules (rows) that map condition alternatives to a
 * result, plus an optional default result. All parts are kept in the rule's
 * attribute map.
 */
@XmlType(propOrder = { "inputs", "partialRules", "conditions", "defaultResultType", "defaultResultValue" })
public class DecisionTableImpl extends Rule implements DecisionTable {

    // Keys of the rule's attribute map, always used through toString(), so the stored keys are the
    // constant names such as PARTIAL_RULES.
    protected enum Metadata {
        PARTIAL_RULES, CONDITIONS, INPUTS, DEFAULT_RESULT;
    }

    // Puts all four entries in place so the getters and the nested lists' lookups find them; the
    // default result starts as null, so getDefaultResultType and getDefaultResultValue return null
    // until one of their setters runs.
    public DecisionTableImpl() {
        super(2);
        PartialRuleListImpl partialRules = new PartialRuleListImpl(this);
        ConditionDefinitionListImpl conditions = new ConditionDefinitionListImpl(this);
        RuleInputListImpl inputs = new RuleInputListImpl(this);
        TypedValue defaultResult = null;
        Map<String, Object> attributes = getAttributes();
        attributes.put(Metadata.PARTIAL_RULES.toString(), partialRules);
        attributes.put(Metadata.CONDITIONS.toString(), conditions);
        attributes.put(Metadata.INPUTS.toString(), inputs);
        attributes.put(Metadata.DEFAULT_RESULT.toString(), defaultResult);
    }

    /**
     * Validates the name before setting it.
     */
    @Override
    @XmlTransient
    public void setName(String name) {
        // The check runs before super.setName, so an invalid name throws with the rejected name as
        // the error argument and the old name stays.
        if (!RuleValidation.isValidName(name)) {
            throw new AppianRuntimeException(ErrorCode.DECISION_TABLE_INVALID_DECISION_TABLE_NAME, new Object[]{name});
        }
        super.setName(name);
    }

    @Override
    @Transient
    public ConditionDefinitionListImpl getConditions() {
        // Returns whatever list is stored under CONDITIONS, so a list put in by setConditions is
        // the one returned here and the one the nested classes act on.
        return (ConditionDefinitionListImpl) getAttributes().get(Metadata.CONDITIONS.toString());
    }

    @Override
    @Transient
    public Object getDefaultResultValue() {
        // A null entry means no default result was set; the value is then reported as null instead
        // of failing.
        TypedValue defaultResult = (TypedValue) getAttributes().get(Metadata.DEFAULT_RESULT.toString());
        if (defaultResult == null) {
            return null;
        }
        return defaultResult.getValue();
    }

    @Override
    @Transient
    public RuleInputListImpl getInputs() {
        return (RuleInputListImpl) getAttributes().get(Metadata.INPUTS.toString());
    }

    public void setInputs(RuleInputListImpl inputs) {
        getAttributes().put(Metadata.INPUTS.toString(), inputs);
    }

    @Override
    @Transient
    public PartialRuleListImpl getPartialRules() {
        return (PartialRuleListImpl) getAttributes().get(Metadata.PARTIAL_RULES.toString());
    }

    public void setPartialRules(PartialRuleListImpl partialRules) {
        getAttributes().put(Metadata.PARTIAL_RULES.toString(), partialRules);
    }

    @Override
    @Transient
    public Long getDefaultResultType() {
        TypedValue defaultResult = (TypedValue) getAttributes().get(Metadata.DEFAULT_RESULT.toString());
        if (defaultResult == null) {
            return null;
        }
        return defaultResult.getInstanceType();
    }

    @Override
    public void setDefaultResultValue(Object value) {
        // Reuses the stored TypedValue when there is one, so setting type and value in either
        // order ends with one object holding both; setDefaultResultType(5L) then
        // setDefaultResultValue("x") leaves type 5 and value "x".
        TypedValue defaultResult = (TypedValue) getAttributes().get(Metadata.DEFAULT_RESULT.toString());
        if (defaultResult == null) {
            defaultResult = new TypedValue();
        }

        defaultResult.setValue(value);
        // Stores the object again even when it was already there; on the first call this is what
        // makes the new TypedValue visible.
        setDefaultResult(defaultResult);
    }

    @Override
    public void setDefaultResultType(Long type) {
        // Same lazy creation as setDefaultResultValue; a value already stored is kept.
        TypedValue defaultResult = (TypedValue) getAttributes().get(Metadata.DEFAULT_RESULT.toString());
        if (defaultResult == null) {
            defaultResult = new TypedValue();
        }

        defaultResult.setInstanceType(type);
        setDefaultResult(defaultResult);
    }

    public void setConditions(ConditionDefinitionListImpl conditions) {
        getAttributes().put(Metadata.CONDITIONS.toString(), conditions);
    }

    public void setConditions(RuleInputListImpl inputs) {
        getAttributes().put(Metadata.INPUTS.toString(), inputs);
    }

    public void setConditions(PartialRuleListImpl partialRules) {
        getAttributes().put(Metadata.PARTIAL_RULES.toString(), partialRules);
    }

    @XmlTransient
    public TypedValue getDefaultResult() {
        // Returns the raw TypedValue, which may be null; XmlTransient keeps it out of the XML,
        // where the default result appears as the separate defaultResultType and
        // defaultResultValue properties.
        return (TypedValue) getAttributes().get(Metadata.DEFAULT_RESULT.toString());
    }

    public void setDefaultResult(TypedValue defaultResult) {
        getAttributes().put(Metadata.DEFAULT_RESULT.toString(), defaultResult);
    }

    // Shared base of the three element lists: elements stay in insertion order, and move, remove
    // and indexOf find elements through their equals, so the first equal element is the one
    // affected.
    @XmlType(propOrder = { "elements" })
    protected static class AbstractElementList<T> {
        private LinkedList<T> elements = new LinkedList<T>();
        // Next id to hand out; only generateIdentifier reads or changes it.
        private Long idSeed = new Long(0);

        // JAXB picks the element name from each element's runtime class, so rows are written as
        // partialRule, inputs as ruleInput and conditions as conditionDefinition.
        @XmlElements({
            @XmlElement(name="partialRule", type=PartialRuleImpl.class),
            @XmlElement(name="ruleInput", type=RuleInputImpl.class),
            @XmlElement(name="conditionDefinition", type=ConditionDefinitionImpl.class)
        })
        public LinkedList<T> getElements() {
            return elements;
        }

        public void setElements(LinkedList<T> elements) {
            this.elements = elements;
        }

        // Appends without assigning ids; rows and conditions receive theirs from the subclass add
        // methods before this call.
        public void addItem(T object) {
            elements.add(object);
        }

        public Iterator<T> iterator() {
            return elements.iterator();
        }

        public void move(T object, int index) {
            // Clamps the target: with three elements, -1 becomes 0 and 7 becomes 2. The clamp uses
            // the size before removal, so the largest index equals the shortened size and add
            // appends; moving A in [A,B,C] to 7 gives [B,C,A].
            index = (index < 0) ? 0 : (index >= elements.size()) ? elements.size()-1 : index;
            int idx = elements.indexOf(object);
            // An element not in the list throws before anything changes.
            if (idx < 0) {
                throw new IllegalArgumentException("The provided object [object="+object+"] to " +
                        "move does not exist in the list.");
            }
            T r = elements.get(idx);
            elements.remove(idx);
            elements.add(index, r);
        }

        public boolean remove(T object) {
            return elements.remove(object);
        }

        public int indexOf(T object) {
            return elements.indexOf(object);
        }

        // Ids are handed out per list, counting from 0 (0, 1, 2, ...). They are never reused
        // within a list, even after removals. A list read back from storage starts its seed at 0
        // again, so the seed first moves past every id the list holds.
        protected Long generateIdentifier() {
            // Only rows and conditions carry ids; inputs yield null and are skipped. Example: a
            // seed of 0 over ids 0 and 4 moves to 5, so the call returns 5 and leaves the seed at
            // 6.
            for (T element : elements) {
                Long id = element instanceof PartialRuleImpl ? ((PartialRuleImpl) element).getId()
                    : element instanceof ConditionDefinitionImpl ? ((ConditionDefinitionImpl) element).getId() : null;
                if (id != null && id >= idSeed) {
                    idSeed = id + 1;
                }
            }
            return idSeed++;
        }
    }

    // Row list; new rows receive this list's table reference, which the no-argument constructor
    // leaves null.
    @XmlType(propOrder = { })
    public static class PartialRuleListImpl extends AbstractElementList<PartialRule> implements PartialRuleList {
        private DecisionTableImpl decisionTable;

        public PartialRuleListImpl() { }

        public PartialRuleListImpl(DecisionTableImpl decisionTable) {
            this.decisionTable = decisionTable;
        }

        // Builds the row with the given result and an empty alternatives map, gives it this list's
        // next id and appends it, so a new row always starts last.
        public PartialRule add(Object value) {
            PartialRuleImpl rule = new PartialRuleImpl(value, decisionTable);
            rule.setId(generateIdentifier());
            super.addItem(rule);
            return rule;
        }
    }

    @XmlType(propOrder = { "alternatives", "description", "id", "result" })
    @XmlSeeAlso({ DecisionTableAlternativesAdapter.MapEntryArray.class, ConditionAlternativeImpl.class })
    public static class PartialRuleImpl implements PartialRule {
        // At most one alternative per condition; a second setAlternative for the same condition
        // replaces the first.
        private Map<ConditionDefinition, ConditionAlternativeImpl> alternatives;
        private String description;
        private Object result;
        private Long id;
        private DecisionTableImpl decisionTable;

        // Starts with no alternatives and an empty description; id, result and the table stay null
        // until set.
        public PartialRuleImpl() {
            this.alternatives = new HashMap<ConditionDefinition, ConditionAlternativeImpl>();
            this.description = "";
        }

        public PartialRuleImpl(DecisionTableImpl decisionTable) {
            this();
            this.decisionTable = decisionTable;
        }

        // Within this file it is only called from PartialRuleListImpl.add, which also assigns the
        // id.
        private PartialRuleImpl(Object result, DecisionTableImpl decisionTable) {
            this(decisionTable);
            this.result = result;
        }

        public ConditionAlternative getAlternative(ConditionDefinition condition) {
            return alternatives.get(condition);
        }

        public String getDescription() {
            return description;
        }

        public Object getResult() {
            return result;
        }

        // Returns the removed alternative, or null when the row had none for that condition.
        public ConditionAlternative removeAlternative(ConditionDefinition condition) {
            return alternatives.remove(condition);
        }

        public void setAlternative(ConditionDefinition condition, FilterOperator operator)
                throws TypeMismatchException {
            // The alternative's constructor checks that the condition is in the table and that the
            // operator fits its input's type; if either check throws, the map is untouched and any
            // earlier alternative for the condition stays.
            alternatives.put(condition, new ConditionAlternativeImpl(condition, operator, decisionTable));
        }

        public void setAlternative(ConditionDefinition condition, FilterOperator operator, Object value)
                throws TypeMismatchException {
            // The operator is set first and the value is then written into the stored alternative;
            // if the operator check throws, no value is written.
            setAlternative(condition, operator);
            getAlternative(condition).setValue(value);
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setResult(Object result) {
            this.result = result;
        }

        public void move(int index) {
            // Looks the list up through the table on each call, so it acts on whichever row list
            // the table holds now; the row is found by equals, which compares id, description,
            // result and alternatives.
            PartialRuleListImpl partialRules =
                (PartialRuleListImpl) decisionTable.getAttributes().get(Metadata.PARTIAL_RULES.toString());
            partialRules.move(this, index);
        }

        public void remove() {
            // Removes the first row equal to this one; the list's boolean result is dropped, so a
            // row not in the list is simply ignored.
            PartialRuleListImpl partialRules =
                (PartialRuleListImpl) decisionTable.getAttributes().get(Metadata.PARTIAL_RULES.toString());
            partialRules.remove(this);
        }

        /** Getters and Setters for JAXB Serialization **/

        @XmlAnyElement()
        @XmlJavaTypeAdapter(DecisionTableAlternativesAdapter.class)
        public Map<ConditionDefinition, ConditionAlternativeImpl> getAlternatives() {
            // The map reaches XML through DecisionTableAlternativesAdapter, whose MapEntryArray
            // type is registered by XmlSeeAlso on this class.
            return alternatives;
        }

        public void setAlternatives(Map<ConditionDefinition, ConditionAlternativeImpl> alternatives) {
            this.alternatives = alternatives;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this)
                return true;
            if (!(obj instanceof PartialRuleImpl))
                return false;

            PartialRuleImpl cd = (PartialRuleImpl) obj;
            // Rows are equal only when id, description, result and alternatives all match, so two
            // rows with the same content but different ids differ.
            EqualsBuilder e = new EqualsBuilder();
            e.append(this.id, cd.getId());
            e.append(this.description, cd.getDescription());
            e.append(this.result, cd.getResult());
            e.append(this.alternatives, cd.getAlternatives());
            return e.isEquals();
        }

        @Override
        public int hashCode() {
            // Uses the same four fields as equals, so equal rows hash alike; the hash changes
            // whenever the row is edited.
            HashCodeBuilder h = new HashCodeBuilder();
            h.append(this.id);
            h.append(this.description);
            h.append(this.result);
            h.append(this.alternatives);
            return h.toHashCode();
        }
    }

    @XmlType(propOrder = { })
    public static class ConditionDefinitionListImpl extends AbstractElementList<ConditionDefinition> implements
            ConditionDefinitionList {
        private DecisionTableImpl decisionTable;

        public ConditionDefinitionListImpl() { }

        public ConditionDefinitionListImpl(DecisionTableImpl decisionTable) {
            this.decisionTable = decisionTable;
        }

        // The condition's constructor throws IllegalStateException when the input is not among
        // this table's inputs, and it runs before an id is drawn, so a failed add uses up no id.
        public ConditionDefinition add(RuleInput input) {
            ConditionDefinitionImpl condition = new ConditionDefinitionImpl(input, decisionTable);
            condition.setId(generateIdentifier());
            super.addItem(condition);
            return condition;
        }

        @Override
        public Iterator<ConditionDefinition> iterator() {
            // Wraps the plain iterator so that removing through it also strips the condition's
            // alternatives from every row, the same cascade remove(condition) performs;
            // RuleInputListImpl uses this when it drops an input's conditions.
            return new Iterator<ConditionDefinition>() {
                private Iterator<ConditionDefinition> it = ConditionDefinitionListImpl.super.iterator();
                // Element most recently returned by next; remove acts on it.
                ConditionDefinition last;
                public boolean hasNext() {
                    return it.hasNext();
                }
                public ConditionDefinition next() {
                    last = it.next();
                    return last;
                }
                public void remove() {
                    removeAssociatedAlternatives(last);
                    it.remove();
                }
            };
        }

        @Override
        public boolean remove(ConditionDefinition condition) {
            // Alternatives leave the rows before the condition leaves the list, and they are
            // cleared even when the condition is not in the list.
            removeAssociatedAlternatives(condition);
            return super.remove(condition);
        }

        private void removeAssociatedAlternatives(ConditionDefinition condition) {
            PartialRuleListImpl partialRules =
                (PartialRuleListImpl) decisionTable.getAttributes().get(Metadata.PARTIAL_RULES.toString());
            // Walks the table's current rows; removeAlternative finds each entry through the
            // condition's hashCode and equals.
            for (PartialRule r : partialRules) {
                r.removeAlternative(condition);
            }
        }
    }

    @XmlType(propOrder = { "id", "input", "description" })
    public static class ConditionDefinitionImpl implements ConditionDefinition {
        private RuleInput input;
        private String description;
        private Long id;
        private DecisionTableImpl decisionTable;

        public ConditionDefinitionImpl() {
            this.description = "";
        }

        public ConditionDefinitionImpl(DecisionTableImpl decisionTable) {
            this();
            this.decisionTable = decisionTable;
        }

        // The input must already be among the table's inputs, matched by RuleInputImpl.equals on
        // description, name and type; otherwise an IllegalStateException wraps an
        // InvalidDecisionTableStateException naming the table and the input.
        private ConditionDefinitionImpl(RuleInput input, DecisionTableImpl decisionTable) {
            this(decisionTable);
            RuleInputListImpl inputs =
                (RuleInputListImpl) this.decisionTable.getAttributes().get(Metadata.INPUTS.toString());
            if (inputs.indexOf(input) < 0) {
                InvalidDecisionTableStateException cause =
                    new InvalidDecisionTableStateException(
                        InvalidDecisionTableStateException.InvalidStateError.INVALID_RULE_INPUT,
                        this.decisionTable, input);
                throw new IllegalStateException(cause);
            }
            this.input = input;
        }

        public String getDescription() {
            return description;
        }

        @XmlTransient
        public ArrayList<FilterOperator> getValidOperators() {
            // Derived on each call from the input's current type, so changing that type changes
            // the allowed operators; XmlTransient keeps the list out of the XML.
            return Lists.newArrayList(TypeOperatorResolver.getValidOperators(input.getType()));
        }

        public void setDescription(String description) {
            this.description = description;
        }

        @XmlElement(type = RuleInputImpl.class)
        public RuleInput getInput() {
            return input;
        }

        public void move(int index) {
            // Resolves the condition list through the table, like the row and input move methods,
            // then uses the shared clamping move.
            ConditionDefinitionListImpl conditions =
                (ConditionDefinitionListImpl) decisionTable.getAttributes().get(Metadata.CONDITIONS.toString());
            conditions.move(this, index);
        }

        public void remove() {
            // Goes through the list's remove, so every row also loses its alternative for this
            // condition.
            ConditionDefinitionListImpl conditions =
                (ConditionDefinitionListImpl) decisionTable.getAttributes().get(Metadata.CONDITIONS.toString());
            conditions.remove(this);
        }

        /** Getters and Setters for JAXB Serialization **/

        public void setInput(RuleInput input) {
            this.input = input;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        // Conditions are keys in each partial rule's alternatives map, so only the id, which never
        // changes, feeds this hash: editing the description or renaming the input keeps the key.
        @Override
        public int hashCode() {
            HashCodeBuilder h = new HashCodeBuilder();
            h.append(this.id);
            return h.toHashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this)
                return true;
            if (!(obj instanceof ConditionDefinitionImpl))
                return false;

            // Compares id, description and input, while hashCode uses the id alone, so equal
            // conditions still share a hash.
            ConditionDefinitionImpl cd = (ConditionDefinitionImpl) obj;
            EqualsBuilder e = new EqualsBuilder();
            e.append(this.id, cd.getId());
            e.append(this.description, cd.getDescription());
            e.append(this.input, cd.getInput());
            return e.isEquals();
        }
    }

    @XmlType(propOrder = { "conditionDefinition", "operator", "value" })
    public static class ConditionAlternativeImpl implements ConditionAlternative {
        private ConditionDefinition condition;
        // Holds the operator's symbol rather than the FilterOperator, so the XML carries the
        // symbol string; getConfiguredOperator converts it back with FilterOperator.get.
        private String operator;
        private Object value;
        private DecisionTableImpl decisionTable;

        public static final boolean configuredOperator$TRANSIENT = true;

        public ConditionAlternativeImpl() { }

        public ConditionAlternativeImpl(DecisionTableImpl decisionTable) {
            this();
            this.decisionTable = decisionTable;
        }

        private ConditionAlternativeImpl(ConditionDefinition condition, FilterOperator operator,
                DecisionTableImpl decisionTable) throws TypeMismatchException {
            this(decisionTable);
            // The membership check runs before the operator check; a condition not in the table's
            // list gives an IllegalStateException wrapping an INVALID_CONDITION_DEFINITION error
            // with the table and condition.
            ConditionDefinitionListImpl conditions =
                (ConditionDefinitionListImpl) decisionTable.getAttributes().get(Metadata.CONDITIONS.toString());
            if (conditions.indexOf(condition) < 0) {
                InvalidDecisionTableStateException cause =
                    new InvalidDecisionTableStateException(
                        InvalidDecisionTableStateException.InvalidStateError.INVALID_CONDITION_DEFINITION,
                        this.decisionTable, condition);
                throw new IllegalStateException(cause);
            }
            this.condition = condition;
            // An alternative built through this constructor therefore starts with an operator
            // valid for its input's type.
            setConfiguredOperator(operator);
        }

        @XmlTransient
        public FilterOperator getConfiguredOperator() {
            return FilterOperator.get(operator);
        }

        public String getOperator() {
            return operator;
        }

        public Object getValue() {
            return value;
        }

        public void setConfiguredOperator(FilterOperator operator) throws TypeMismatchException {
            // The allowed set comes from the input's type at this moment; on a mismatch the
            // exception names the table, the operator and that type, and the stored operator is
            // left unchanged.
            if (!condition.getValidOperators().contains(operator)) {
                throw new TypeMismatchException(decisionTable, operator, condition.getInput().getType());
            }
            setOperator(operator.getSymbol());
        }

        public void setValue(Object value) {
            this.value = value;
        }

        /** Getters and Setters for JAXB Serialization **/

        @XmlElement(type=ConditionDefinitionImpl.class)
        public ConditionDefinition getConditionDefinition() {
            return condition;
        }

        public void setConditionDefinition(ConditionDefinition condition) {
            this.condition = condition;
        }

        // Stores the symbol without any check; only setConfiguredOperator validates.
        public void setOperator(String operator) {
            this.operator = operator;
        }

        public boolean equals(Object obj) {
            if (obj == this)
                return true;
            if (!(obj instanceof ConditionAlternativeImpl))
                return false;

            ConditionAlternativeImpl alt = (ConditionAlternativeImpl) obj;
            EqualsBuilder e = new EqualsBuilder();
            // Equality covers condition, operator symbol and value, with the condition compared by
            // its own equals.
            e.append(this.condition, alt.getConditionDefinition());
            e.append(this.operator, alt.getOperator());
            e.append(this.value, alt.getValue());
            return e.isEquals();
        }

        public int hashCode() {
            // Hashes the same three fields as equals; a ConditionDefinitionImpl contributes only
            // its id through its own hashCode.
            HashCodeBuilder h = new HashCodeBuilder();
            h.append(this.condition);
            h.append(this.operator);
            h.append(this.value);
            return h.toHashCode();
        }
    }

    @XmlType(propOrder = { })
    public static class RuleInputListImpl extends AbstractElementList<RuleInput> implements RuleInputList {
        private DecisionTableImpl decisionTable;

        public RuleInputListImpl() { }

        public RuleInputListImpl(DecisionTableImpl decisionTable) {
            this.decisionTable = decisionTable;
        }

        // The input's constructor sets the type, then the name, whose validity and uniqueness
        // checks run before the input is appended, so a bad name throws and nothing is added;
        // inputs get no id, unlike rows and conditions.
        public RuleInput add(String name, Long type) {
            RuleInput input = new RuleInputImpl(name, type, this.decisionTable);
            super.addItem(input);
            return input;
        }

        @Override
        public Iterator<RuleInput> iterator() {
            // Same wrapping as the condition iterator, but removal first drops every condition
            // built on the input, which in turn strips those conditions' alternatives from each
            // row.
            return new Iterator<RuleInput>() {
                private Iterator<RuleInput> it = RuleInputListImpl.super.iterator();
                RuleInput last;
                public boolean hasNext() {
                    return it.hasNext();
                }
                public RuleInput next() {
                    last = it.next();
                    return last;
                }
                public void remove() {
                    removeAssociatedConditions(last);
                    it.remove();
                }
            };
        }

        @Override
        public boolean remove(RuleInput object) {
            // Conditions built on the input are dropped first, then the input itself; the result
            // only reports whether the input was in the list.
            removeAssociatedConditions(object);
            return super.remove(object);
        }

        private void removeAssociatedConditions(RuleInput input) {
            ConditionDefinitionListImpl conditions =
                (ConditionDefinitionListImpl) decisionTable.getAttributes().get(Metadata.CONDITIONS.toString());
            // Uses the condition list's own iterator, so each it.remove also clears that
            // condition's alternatives; matching goes through the conditions' inputs' equals, so a
            // condition whose input matches by description, name and type is dropped too.
            Iterator<ConditionDefinition> it = conditions.iterator();
            while (it.hasNext()) {
                if (it.next().getInput().equals(input)) {
                    it.remove();
                }
            }
        }
    }

    @XmlType(propOrder = { "name", "type", "description" })
    public static class RuleInputImpl implements RuleInput {
        // Name and instance type live in this NamedTypedValue; getName and getType read through
        // it.
        private NamedTypedValue input;
        private String description;
        private DecisionTableImpl decisionTable;

        public RuleInputImpl() {
            this.input = new NamedTypedValue();
            this.description = "";
        }

        public RuleInputImpl(DecisionTableImpl decisionTable) {
            this();
            this.decisionTable = decisionTable;
        }

        public RuleInputImpl(String name, Long type, DecisionTableImpl decisionTable) {
            this(decisionTable);
            setType(type);
            setName(name);
        }

        public String getDescription() {
            return description;
        }

        @Transient
        public String getName() {
            return input.getName();
        }

        @Transient
        public Long getType() {
            return input.getInstanceType();
        }

        public void setType(Long type) {
            input.setInstanceType(type);
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setName(String name) {
            // Checks run only with a table attached, so an input built by the no-argument
            // constructor accepts any name.
            if (decisionTable != null) {
                if (!RuleValidation.isValidName(name)) {
                    throw new AppianRuntimeException(ErrorCode.DECISION_TABLE_INVALID_INPUT_NAME,
                        new Object[]{decisionTable.getName(), name});
                }
                RuleInputListImpl inputs =
                    (RuleInputListImpl) decisionTable.getAttributes().get(Metadata.INPUTS.toString());
                // The input being renamed is skipped by identity, so keeping its own name passes;
                // any other input whose name is equal by String.equals, so case-sensitively, makes
                // this throw with the table name and the name.
                for (RuleInput input : inputs) {
                    if (name.equals(input.getName()) && this != input) {
                        throw new AppianRuntimeException(ErrorCode.DECISION_TABLE_DUPLICATED_INPUT_NAME,
                            new Object[]{decisionTable.getName(), name});
                    }
                }
            }
            input.setName(name);
        }

        /** Getters/setters for JAXB de/serialization **/

        @XmlTransient
        public NamedTypedValue getInput() {
            // XmlTransient, so the XML carries name, type and description through their own
            // accessors, in the propOrder above.
            return input;
        }

        public void setInput(NamedTypedValue input) {
            this.input = input;
        }

        public void move(int index) {
            RuleInputListImpl inputs =
                (RuleInputListImpl) decisionTable.getAttributes().get(Metadata.INPUTS.toString());
            inputs.move(this, index);
        }

        public void remove() {
            RuleInputListImpl inputs =
                (RuleInputListImpl) decisionTable.getAttributes().get(Metadata.INPUTS.toString());
            inputs.remove(this);
        }

        @Override
        public int hashCode() {
            HashCodeBuilder h = new HashCodeBuilder();
            h.append(this.description);
            h.append(this.input);
            return h.toHashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this)
                return true;
            // Accepts any RuleInput, not only this class, and compares description, name and
            // instance type, so two distinct inputs with the same three values count as equal in
            // indexOf, remove and the condition cascade.
            if (!(obj instanceof RuleInput))
                return false;

            RuleInput r = (RuleInput) obj;
            EqualsBuilder e = new EqualsBuilder();
            e.append(this.description, r.getDescription());
            e.append(this.input.getName(), r.getName());
            e.append(this.input.getInstanceType(), r.getType());
            return e.isEquals();
        }
    }

    public String getIcon() {
        // Every decision table reports the same icon, the string form of RuleIcon.DecisionTable.
        return RuleIcon.DecisionTable.toString();
    }
}
