package bratelin.api.user;

import com.jalsalio.sdk.domain.UserImage;

/**
 * A user's picture, as stored by ImageDao.
 */
public class Image extends UserImage {

	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
