/*
 * Request body formats, serialized by Jackson as lowercase names.
 */
package bratelin.api.network;

import org.codehaus.jackson.annotate.JsonValue;

public enum RequestBodyType {
	JSONOBJECT, STRING,

	XML, OBJECT;

	@JsonValue
	public String toString() {
		return name().toLowerCase();
	}
}
