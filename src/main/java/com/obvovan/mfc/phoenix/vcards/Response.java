/*
 * Maps the id and status elements of one write result. Both stay -1 when absent, which isSuccess
 * treats as failure since only 100 counts.
 */
package com.obvovan.mfc.phoenix.vcards;

import com.obvovan.mfc.phoenix.XmlBase;
import com.google.api.client.util.Key;

/**
 * The result of one item of an address book or fax feed write; status 100 is success.
 */
public class Response extends XmlBase {

    @Key("id")
    private int id = -1;

    @Key("status")
    private int status = -1;

    public Response() {
    }

    public Response(int id, int status) {
        this.id = id;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == 100;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Response)) return false;
        if (!super.equals(o)) return false;
        Response that = (Response) o;
        return id == that.id && status == that.status;
    }

    @Override
    public int hashCode() {
        // Folds id and then status in, e.g. base hash 0, id 2 and status 100 give 31*2+100 = 162.
        return 31 * (31 * super.hashCode() + id) + status;
    }
}
