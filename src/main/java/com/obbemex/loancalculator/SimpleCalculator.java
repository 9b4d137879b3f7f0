/*
 * Solves the standard amortised-loan equation for whichever quantity is asked for. Every input is
 * read as a decimal string from a SimpleLoan, and every result is returned through
 * Double.toString. Annual percentage rates become monthly rates by dividing by 1200. Each method
 * catches its own exceptions and answers "0.0" rather than propagating them, and calcIntRate
 * answers "-1" when no rate can work. calcTotalInt builds on calcTotalRepmt, which uses the
 * payment already stored in the loan rather than computing one.
 */
package com.obbemex.loancalculator;

public class SimpleCalculator extends CalculatorManager {
	
	@Override
	public String calcMonthlyPayment(SimpleLoan loan) throws NumberFormatException, ArithmeticException {
		double pmt = 0;
		try {
			double pv = Double.parseDouble(loan.getLoanAmt());
			double intRate = Double.parseDouble(loan.getIntRate());
			double monthlyRate = intRate / 1200;
			double nper = Double.parseDouble(loan.getLoanTermMonths());
			
			// Zero rate is split out because the general formula divides by zero there. Example:
			// 12000 at 12% for 12 months gives rate 0.01 and 1.01^-12 ≈ 0.8874, so 120 / 0.1126 ≈
			// 1066.19. A term of 0 yields Infinity or NaN rather than an exception, since double
			// division does not throw.
			if(monthlyRate == 0)	
				pmt = pv / nper;
			else{
				double pos = Math.pow( monthlyRate + 1, -nper );
				double numerator = pv * monthlyRate;
				double denominator = 1 - pos;
				pmt = numerator / denominator ;
			}
		} catch (Exception e) {
			pmt = 0;
		}
		return Double.toString(pmt);
	}

	@Override
	public String calcLoanAmount(SimpleLoan loan) throws NumberFormatException, ArithmeticException {
		double pv = 0;
		try {
			double pmt = Double.parseDouble(loan.getMonthlyPayment());
			double intRate = Double.parseDouble(loan.getIntRate());
			double monthlyRate = intRate / 1200;
			double nper = Double.parseDouble(loan.getLoanTermMonths());

			// Inverse of calcMonthlyPayment: for the same loan, 1066.19 × (1 − 0.8874) / 0.01 ≈
			// 12000.
			if(monthlyRate == 0)
				pv = pmt * nper;
			else{
				double pos = Math.pow( monthlyRate + 1, -nper );
				double numerator = pmt * (1 - pos);
				double denominator = monthlyRate;
				pv = numerator / denominator;
			}
		} catch (Exception e) {
			e.printStackTrace();
			pv = 0;
		}
		return Double.toString(pv);
	}

	@Override
	public String calcLoanTerm(SimpleLoan loan) throws NumberFormatException, ArithmeticException {
		double nper = 0;
		try {
			double pmt = Double.parseDouble(loan.getMonthlyPayment());
			double intRate = Double.parseDouble(loan.getIntRate());
			double monthlyRate = intRate / 1200;
			double pv = Double.parseDouble(loan.getLoanAmt());
			double interest = pv * monthlyRate;
			// When the first month's interest meets or exceeds the payment, the balance never
			// falls. The ArithmeticException raised here is caught just below, so the caller gets
			// "0.0".
			if(interest >= pmt){
				System.out.println("Min monthly payment is " + calcMinMonthlyPayment(loan));
				throw new ArithmeticException();
			}
			
			// With no interest the term is rounded up to whole months; otherwise it stays
			// fractional. Example: 12000 at 1% monthly with 1066.19 gives −ln(1 − 0.1126) /
			// ln(1.01) ≈ 12.0.
			if(monthlyRate == 0)
				nper = (int)Math.ceil(pv / pmt);
			else{
				double numerator = interest / pmt;
				nper = -Math.log((1 - numerator)) / Math.log(monthlyRate+1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			nper = 0;
		}
		return Double.toString(nper);
	}

	@Override
	public String calcIntRate(SimpleLoan loan) throws NumberFormatException, ArithmeticException {
		double interest = 0;
		try {
			double pmt = Double.parseDouble(loan.getMonthlyPayment());
			double nper = Double.parseDouble(loan.getLoanTermMonths());
			double pv = Double.parseDouble(loan.getLoanAmt());
			if(pmt * nper < pv) //Monthly payment is too low
				return "-1";
				
			// Bisection works because the payment rises with the rate. The loop stops once the
			// bounds are within 0.0001 percentage points of each other; if they already are,
			// interest stays 0.
			double high = Constants.MAX_INT_RATE;
			double low = Constants.MIN_INT_RATE;
			while (low < high-0.0001) {
				interest = (low + high) / 2;
				double monthlyRate = interest/1200;
				double calcPmt = pv*monthlyRate / (1- Math.pow((monthlyRate+1), -nper));
				if (calcPmt > pmt)
					// Guess is too big, set new upper bound
					high = interest;
				else
					// Guess is too small, set new lower bound
					low = interest;
			}
			// Rounds to two decimals, e.g. 11.99996 becomes 1200 / 100 = 12.0.
			interest = Math.round(interest * 100);
			interest = interest / 100;
		} catch (Exception e) {
			e.printStackTrace();
			interest = 0;
		}
		return Double.toString(interest);
	}

	@Override
	public String calcTotalInt(SimpleLoan loan) throws NumberFormatException, ArithmeticException {
		double totInt = 0;
		double pv = 0;
		try {
			pv = Double.parseDouble(loan.getLoanAmt());
			double rate = Double.parseDouble(loan.getIntRate());
			// A zero rate leaves total interest at 0 without consulting the repayment.
			if(rate != 0)
				totInt = Double.parseDouble(calcTotalRepmt(loan)) - pv;
		} catch (Exception e) {
			totInt = 0;
			e.printStackTrace();
		}
		return Double.toString(totInt);
	}

	@Override
	public String calcTotalRepmt(SimpleLoan loan) throws NumberFormatException, ArithmeticException {
		double totRepmt = 0;
		try {
			double pmt = Double.parseDouble(loan.getMonthlyPayment());
			double intRate = Double.parseDouble(loan.getIntRate());
			double pv = Double.parseDouble(loan.getLoanAmt());
			double nper = Double.parseDouble(loan.getLoanTermMonths());
			// At zero rate the repayment is the principal. Otherwise it is payment times months
			// rounded to cents, e.g. 1066.19 × 12 = 12794.28.
			if(intRate == 0)
				totRepmt = pv;
			else{
				totRepmt = pmt*nper;
				totRepmt = Math.round(totRepmt * 100);
				totRepmt = totRepmt / 100;
			}
		} catch (Exception e) {
			totRepmt = 0;
			e.printStackTrace();
		}
		return Double.toString(totRepmt);
	}
	
	@Override
	public String calcMinMonthlyPayment(SimpleLoan loan) throws NumberFormatException, ArithmeticException {
		double minPayment = 0;
		try{
			double annualRate = Double.parseDouble(loan.getIntRate());
			double monthlyRate = annualRate / 1200;
			double pv = Double.parseDouble(loan.getLoanAmt());
			double interest = pv * monthlyRate;
			// The first month's interest rounded up to a whole unit, e.g. 10000 at 7.5% gives
			// 62.5, reported as 63.0.
			minPayment = Math.ceil(interest);
		}catch(Exception e){
			minPayment = 0;
			e.printStackTrace();
		}
		return Double.toString(minPayment);
	}

	@Override
	public String calcMaxIntRate(SimpleLoan loan) throws NumberFormatException, ArithmeticException {
		double mAnnualRate = 0;
		try{
			double mpmt = Double.parseDouble(loan.getMonthlyPayment());
			double mLoanAmt = Double.parseDouble(loan.getLoanAmt());
			// The annual rate at which one year of payments equals one year of simple interest on
			// the amount, e.g. 500 × 12 / 10000 × 100 = 60.0. A zero amount gives Infinity rather
			// than an exception.
			mAnnualRate = (mpmt * 12 / mLoanAmt) * 100;
		}catch(Exception e){
			mAnnualRate = 0;
			e.printStackTrace();
		}
		return Double.toString(mAnnualRate);
	}
}
