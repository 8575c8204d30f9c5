package it.drasator.hitstars.Fragments;

import android.support.v4.app.Fragment;

/**
 * The deposit screen of the credit menu (CreditFragment's second row).
 */
public class AccountRechargeFragment extends Fragment {
}
