/*
 * A company member built from a member id alone, adding no behavior.
 */
package com.bratelin.model2;

import java.io.Serializable;

public class CompanyAdministrator extends CompanyMember implements Serializable {

    public CompanyAdministrator(int company_member_id) {
        super(company_member_id);
    }
}
