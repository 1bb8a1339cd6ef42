/*
 * Predicate for EnumLookup.filter that accepts only NamedItem elements whose name string equals
 * the given name, ignoring case; null items, other types and null names are rejected.
 */
package collectionutil;

/**
 * 전달받은 name과 일치하는 NamedItem 인지 검사한다.
 *
 */
public class NameFilter<T> implements EnumLookup.ItemPredicate<T> {

	private final String name;

	public NameFilter(String name) {
		if (name == null)
			throw new NullPointerException("args name=null");
		this.name = name;
	}

	@Override
	public boolean test(T i) {
		if (i == null)
			return false;
		if (!(i instanceof NamedItem))
			return false;

		NamedItem item = (NamedItem)i;
		String s = item.getNameString();
		return s != null && s.equalsIgnoreCase(name);
	}

	public interface NamedItem {
		String getNameString();
	}
}
