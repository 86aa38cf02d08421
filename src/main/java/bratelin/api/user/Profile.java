/*
 * Holds one member's profile: a local id, the server's profile and user ids, the name, its first
 * letter and the picture. The snake_case fields are read and written through camelCase accessors.
 */
package bratelin.api.user;

/**
 * A member's profile, as the space member call returns it and ProfileDao stores it.
 */
public class Profile {

	/**
	 * A boxed Long, so it can be null, while profile_id and user_id default to 0.
	 */
	private Long id;
	private int profile_id;
	private long user_id;
	private String name;
	private String first_letter;
	private Image image;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getProfileId() {
		return profile_id;
	}

	public void setProfileId(int profileId) {
		this.profile_id = profileId;
	}

	public long getUserId() {
		return user_id;
	}

	public void setUserId(long userId) {
		this.user_id = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstLetter() {
		return first_letter;
	}

	public void setFirstLetter(String firstLetter) {
		this.first_letter = firstLetter;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}
}
